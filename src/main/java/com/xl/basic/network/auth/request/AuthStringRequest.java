/*
 * Builds authenticated requests that deliver the response as a String. A url string or AuthUri and
 * an optional body are passed to AuthRequest, and the constructors without a body issue GET with a
 * null body. onCreateRequest, called from AuthRequest.build(), makes a SigStringRequestImpl with
 * the signature and request client.
 */
package com.xl.basic.network.auth.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.thunderserver.request.AuthUri;

/**
 *
 * String 类型请求
 */
public class AuthStringRequest extends AuthRequest<String> {

    public AuthStringRequest(int method, String url, String body,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public AuthStringRequest(int method, AuthUri uri, String body,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, uri, body, listener, errorListener);
    }

    public AuthStringRequest(AuthUri uri,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The body is null here, unlike the "{}" default of the JSON variant.
        // SigRequestImpl.getBody returns null for GET in any case.
        this(Request.Method.GET, uri, null, listener, errorListener);
    }

    public AuthStringRequest(String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Request<?> onCreateRequest(int method, String url, String body,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener, Signature signature) {
        // The request client is the one already set on the AuthRequest, and build() has used it to
        // get the signature.
        return new SigStringRequestImpl(method, url, body,
                listener, errorListener, signature, getRequestClient());
    }
}
