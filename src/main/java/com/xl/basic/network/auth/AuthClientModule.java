/*
 * Holds the static request client built from a RequestClientBuilder. A lazily created singleton
 * registers itself as a global object when it is built.
 */
package com.xl.basic.network.auth;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.auth.internal.RequestClientBase;
import com.xl.basic.network.auth.tp.RequestClientBuilder;

import okhttp3.OkHttpClient;

public class AuthClientModule {
    private static RequestClientBase sImplTP;

    public static AuthClientModule getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Singleton
     */
    static class InstanceHolder {
        static final AuthClientModule sInstance = new AuthClientModule();
    }

    /**
     * Returns null until init has run.
     */
    public static RequestClientBase teenpatti() {
        return sImplTP;
    }

    /**
     * Runs when getInstance is first called, through the holder class.
     */
    private AuthClientModule() {
        XLApplicationBase.getInstance()
                .putGlobalObject(AuthClientModule.class, this);
    }

    /**
     * A null builder is replaced by a default one. Calling init again replaces the client that
     * teenpatti() returns.
     */
    public static void init(RequestClientBuilder builder) {
        OkHttpClient okHttpClient = new OkHttpClient();
        if(builder == null)
            builder = new RequestClientBuilder();
        sImplTP = builder.build();
    }
}
