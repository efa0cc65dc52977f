/*
 * Abstract facade for the request framework. It exposes settings, a Handler, an OkHttpClient, the
 * URI resolver, a headers builder, and the resolve and auth clients, and accepts Volley requests
 * or RequestLike objects. Its resolve methods mirror AbsApiResolveClient. Its
 * prepareAuthHeadersForRequest returns a Request, unlike the void form in AbsAuthClient.
 */
package com.xl.basic.network.auth.api;

import android.os.Handler;

import com.android.volley.Request;
import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.network.thunderserver.request.RequestLike;

import okhttp3.OkHttpClient;

public abstract class AbsRequestClient {
    public abstract void init();

    public abstract void refreshApiResolveConfig();
    public abstract void requestApiResolveConfigIfNeed(Runnable completeTask);
    public abstract void checkPendingRequests();
    public abstract void checkChangeResolveForError(String url, Throwable throwable);

    public abstract ClientSettings settings();
    public abstract Handler getHandler();
    public abstract OkHttpClient getOkHttpClient();
    public abstract ApiUriResolver getApiUriResolver();
    public abstract IAppCustomUrl getAppCustomUrlProvider();
    public abstract HeadersBuilder headers();
    public abstract AbsApiResolveClient apiResolveClient();
    public abstract AbsAuthClient authClient();

    public abstract void addRequest(Request<?> request);
    public abstract void addRequest(RequestLike requestX);

    public abstract Request<?> prepareAuthHeadersForRequest(Request<?> request);
}
