// Stand-in for Fast Android Networking's InternalNetworking (not served by any registry here): the
// shared OkHttp client that requests run on, and the User-Agent header it puts on them.
package com.androidnetworking.internal;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class InternalNetworking {

    private static volatile OkHttpClient sClient;
    private static volatile String sUserAgent;
    private static boolean sUserAgentInstalled;

    private InternalNetworking() {
    }

    /** A new client with OkHttp's defaults. */
    public static OkHttpClient getDefaultClient() {
        return new OkHttpClient.Builder().build();
    }

    /** The shared client: the one given to AndroidNetworking.initialize, else a default one. */
    public static OkHttpClient getClient() {
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (InternalNetworking.class) {
                if (sClient == null) {
                    sClient = getDefaultClient();
                }
                client = sClient;
            }
        }
        return client;
    }

    /** Called by AndroidNetworking.initialize. */
    public static synchronized void setClient(OkHttpClient client) {
        sClient = client;
        sUserAgentInstalled = false;
        if (sUserAgent != null) {
            installUserAgent();
        }
    }

    /** Every request on the shared client (and clients built from it) carries this User-Agent. */
    public static synchronized void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
        if (!sUserAgentInstalled) {
            installUserAgent();
        }
    }

    private static void installUserAgent() {
        sClient = getClient().newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            String userAgent = sUserAgent;
            if (userAgent != null) {
                request = request.newBuilder().header("User-Agent", userAgent).build();
            }
            return chain.proceed(request);
        }).build();
        sUserAgentInstalled = true;
    }
}
