/*
 * Signed Volley request built around SignatureData, which holds the url, body, method name and
 * signature. Construction turns caching off, sets a 5000 ms timeout with Volley's default retry
 * count and asks the client to add auth headers. For GET it also adds a url-encoded Content-Type
 * header. Before a response is delivered, the client's auth client checks it for a token error. If
 * it finds one, that error goes down the error path and is handed back to the client, and the
 * listener never gets the response. Every delivered error is also reported to the client for its
 * resolution check.
 */
package com.xl.basic.network.auth.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 扩展原有 Volley 功能的 Request 实现
 */
public abstract class SigRequestImpl<T> extends RequestImpl<T> {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    protected static final String PROTOCOL_CONTENT_TYPE_URLENCODED =
            String.format("application/x-www-form-urlencoded; charset=%s",
                    PROTOCOL_CHARSET);
    protected static final String PROTOCOL_CONTENT_TYPE_JSON =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    protected SignatureData mSignatureData;
    private boolean mShouldCheckTokenError = true;   // 是否要检查 token error

    public SigRequestImpl(int method, String url, String requestBody,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Signature signature, AbsRequestClient requestClient) {
        // methodNameOf gives "" for OPTIONS, TRACE and PATCH, so the signature data receives an
        // empty method name for those.
        this(method, new SignatureData(url, requestBody,
                        RequestUtils.methodNameOf(method), signature),
                listener, errorListener, requestClient);
    }

    public SigRequestImpl(int method, SignatureData data,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            AbsRequestClient requestClient) {
        // The url is taken from the signature data, so both constructors agree on it.
        super(method, data.getUrl(), listener, errorListener, requestClient);
        mSignatureData = data;
        setShouldCache(false);
        // AuthRequest.build() replaces this policy with its own whenever it has one, which by
        // default allows zero retries.
        setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestClient != null) {
            // Auth headers from the client go into the same map as caller headers, before the
            // client's shared headers merge on the first getHeaders().
            requestClient.prepareAuthHeadersForRequest(this);
        }
        if (method == Method.GET) {
            // For GET the Content-Type is set as an ordinary header entry, while
            // getBodyContentType reports the same value separately.
            putHeader("Content-Type", PROTOCOL_CONTENT_TYPE_URLENCODED);
        }
    }

    public boolean isShouldCheckTokenError() {
        return mShouldCheckTokenError;
    }

    /**
     * 是否校验 token error
     * @param shouldCheckTokenError 默认是校验的
     */
    public void setShouldCheckTokenError(boolean shouldCheckTokenError) {
        mShouldCheckTokenError = shouldCheckTokenError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // For POST, any Content-Type entry is removed from the shared map itself, so it stays gone
        // on later calls. An empty map is left untouched.
        if (getMethod() == Method.POST && !headers.isEmpty()) {
            headers.remove("Content-Type");
        }

        return headers;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE_URLENCODED;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (getMethod() == Method.GET || getMethod() == Method.DELETE) {
            return null;
        }
        String requestBody = mSignatureData.getRequestBody();
        // A null or empty body string gives no body at all.
        if (TextUtils.isEmpty(requestBody)) {
            return null;
        }
        try {
            return requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // check token error
        if (isShouldCheckTokenError() && getRequestClient() != null) {
            // The headers are passed to the token check. If getHeaders throws AuthFailureError,
            // the check gets null headers.
            Map<String, String> headers = null;
            try {
                headers = getHeaders();
            } catch (AuthFailureError e) {
                // ignore
            }
            VolleyError tokenError = getRequestClient().authClient()
                    .checkAuthTokenError(response, getUrl(), headers);
            if (tokenError != null) {
                // The error is delivered first and then handed to the auth client. In this case
                // the listener is not given the response.
                deliverError(tokenError);
                getRequestClient().authClient().handleRequestAuthTokenError(tokenError);
            } else {
                super.deliverResponse(response);
            }
        } else {
            super.deliverResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // check error handler
        if (error != null && getRequestClient() != null) {
            // Every delivered error, token errors included, has its cause (possibly null) reported
            // to the client with the URL.
            getRequestClient().checkChangeResolveForError(getUrl(), error.getCause());
        }
        super.deliverError(error);
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

}
