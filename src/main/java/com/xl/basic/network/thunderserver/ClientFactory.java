/*
 * Gives callers one process-wide factory for the auth client, the API resolve manager and the
 * request manager, plus static shortcuts that forward to it. The factory instance comes from the
 * PackageOptions objects provider.
 */
package com.xl.basic.network.thunderserver;

import com.xl.basic.network.PackageOptions;
import com.xl.basic.network.auth.internal.ApiResolveClientBase;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

public abstract class ClientFactory {

    public static ClientFactory current() {
        return InstanceHolder.sCurrent;
    }

    public static AuthClientBase currentAuthClient() {
        return current().getAuthClient();
    }

    public static ApiResolveClientBase currentResolveManager() {
        return current().getResolveManager();
    }

    public static ClientRequestManager currentRequestManager() {
        return current().getRequestManager();
    }

    public abstract AuthClientBase getAuthClient();

    public abstract ApiResolveClientBase getResolveManager();

    public abstract ClientRequestManager getRequestManager();

    static class InstanceHolder {
        /**
         * The holder's class initializer runs once, on the first current() call, so the provider
         * must be ready by then and later calls reuse the same factory.
         */
        static ClientFactory sCurrent = PackageOptions.currentObjectsProvider().getClientFactory();
    }
}
