package com.xl.basic.network.thunderserver.request;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.network.thunderserver.ClientFactory;
import com.xl.basic.network.volley.RequestExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley request of the oversea client: it carries the client's common headers and, once a
 * request manager is attached, that manager's auth headers; responses are checked for auth token
 * errors before they reach the listener.
 */
public abstract class BasicRequest<T> extends Request<T> implements RequestExt {

    private final Map<String, String> mHeaders = new HashMap<>();
    private final Response.Listener<T> mListener;
    private ClientRequestManager mRequestManager;

    public BasicRequest(int method, String url, Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * The common headers of the current request manager (device, product, channel, token...).
     */
    public static Map<String, String> buildCommonHeaders() {
        return ClientFactory.currentRequestManager().headers().build();
    }

    public void setRequestManager(ClientRequestManager requestManager) {
        mRequestManager = requestManager;
        if (requestManager != null) {
            requestManager.prepareAuthHeadersForRequest(this);
        }
    }

    protected ClientRequestManager getRequestManager() {
        return mRequestManager != null ? mRequestManager : ClientFactory.currentRequestManager();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(getRequestManager().headers().build());
        headers.putAll(mHeaders);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        ClientRequestManager manager = getRequestManager();
        VolleyError tokenError = null;
        try {
            tokenError = manager.authClient().checkAuthTokenError(response, getUrl(), getHeaders());
        } catch (AuthFailureError ignored) {
        }
        if (tokenError != null) {
            deliverError(tokenError);
            manager.authClient().handleRequestAuthTokenError(tokenError);
        } else if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public final void putHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public final void putHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    @Override
    public final void putHeaders(List<Pair<String, String>> headers) {
        for (Pair<String, String> pair : headers) {
            if (!TextUtils.isEmpty(pair.first)) {
                mHeaders.put(pair.first, pair.second);
            }
        }
    }

    @Override
    public void putHeaders(String headers) {
        putHeaders(UriUtil.parseHttpHeaderPairs(headers));
    }
}
