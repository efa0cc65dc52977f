// Stand-in for Fast Android Networking's AndroidNetworking (com.amitshekhar.android:android-networking),
// which no registry here serves. It keeps the OkHttp client and the Gson parser the app sets up;
// the requests built by the stand-in Rx2AndroidNetworking run on that client through OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.androidnetworking.internal.InternalNetworking;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {

    private static volatile GsonParserFactory sParserFactory;

    private AndroidNetworking() {
    }

    /** Makes {@code okHttpClient} the client that requests run on. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        // The context is ignored here and the client is kept as given, unlike the library, which
        // first adds a disk cache when the client has none.
        InternalNetworking.setClient(okHttpClient);
    }

    /** The parser that turns request objects into parameters and response bodies into objects. */
    public static void setParserFactory(GsonParserFactory parserFactory) {
        sParserFactory = parserFactory;
    }

    /** The parser set by {@link #setParserFactory}, else one over a plain Gson (read by Rx2AndroidNetworking). */
    public static GsonParserFactory getParserFactory() {
        GsonParserFactory factory = sParserFactory;
        return factory != null ? factory : new GsonParserFactory();
    }
}
