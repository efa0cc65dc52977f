/*
 * Base for authenticated request builders. It turns off caching and gives each request a 5000 ms
 * timeout with no retries. It finds the request client and handler through an optional
 * ClientRequestManager, falling back to the global auth client from ClientFactory. Subclasses
 * supply the concrete Volley request through onCreateRequest.
 */
package com.xl.basic.network.thunderserver.request;

import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ApiUri;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.auth.request.AuthRequest;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.thunderserver.ClientFactory;

public abstract class AuthRequestLike<T> extends AuthRequest<T> {
    /**
     * Set only through setRequestManager. It also decides which auth client provides the Handler
     * and the fallback request client.
     */
    private ClientRequestManager mRequestManager;

    /**
     * valueOfUrl gives a URI with no resolver, so the string is used exactly as passed.
     */
    public AuthRequestLike(int method, String url, String param, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, AuthApiUri.valueOfUrl(url), param, listener, errorListener);
    }

    public AuthRequestLike(int method, ApiUri uri, String param, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, uri, param, listener, errorListener);
        setShouldCache(false);
        // Zero retries means Volley makes a single attempt, timing out after 5000 ms. With no
        // retries, the backoff multiplier has nothing to scale.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setRetryDelayMills(500);
    }

    /**
     * Lookup order is: a client already set on the parent, then the manager, then the current auth
     * client's requestManager().
     */
    @Override
    protected AbsRequestClient getRequestClient() {
        AbsRequestClient client = super.getRequestClient();
        if (client != null) {
            return client;
        }
        if (mRequestManager != null) {
            return mRequestManager;
        }
        return currentAuthClient().requestManager();
    }

    /**
     * Also stores the manager as the parent's request client, so super.getRequestClient() returns
     * it first from then on.
     */
    public void setRequestManager(ClientRequestManager requestManager) {
        mRequestManager = requestManager;
        setRequestClient(requestManager);
    }

    @Override
    protected Handler getHandler() {
        return currentAuthClient().getHandler();
    }

    /**
     * Uses the manager's auth client only when it is an AuthClientBase. Otherwise it falls back to
     * ClientFactory's current auth client.
     */
    protected AuthClientBase currentAuthClient() {
        if (mRequestManager != null && mRequestManager.authClient() instanceof AuthClientBase) {
            return (AuthClientBase) mRequestManager.authClient();
        }
        return ClientFactory.currentAuthClient();
    }

    @Override
    protected abstract Request<?> onCreateRequest(int method, String url, String param, Response.Listener<T> listener, Response.ErrorListener errorListener, Signature signature);
}
