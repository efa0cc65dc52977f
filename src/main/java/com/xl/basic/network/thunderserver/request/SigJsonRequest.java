/*
 * Base for signed requests that send a JSON body. The body is the request body of the signature
 * URL object, encoded as UTF-8. It is sent only for methods other than GET and DELETE. The JSON
 * content type is declared only for POST and PUT, and subclasses parse the response.
 */
package com.xl.basic.network.thunderserver.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.xl.basic.network.auth.signature.Signature;

import java.io.UnsupportedEncodingException;

public abstract class SigJsonRequest<T> extends SigRequest<T> {
    public SigJsonRequest(int method, String url, String param, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, param, listener, errorListener);
    }

    public SigJsonRequest(int method, String url, String param, Response.Listener<T> listener, Response.ErrorListener errorListener, Signature signature) {
        super(method, url, param, listener, errorListener, signature);
    }

    @Override
    public String getBodyContentType() {
        // Other methods that carry a body keep the parent's content type, even though getBody may
        // return data for them.
        if (getMethod() == Method.POST || getMethod() == Method.PUT) {
            return PROTOCOL_CONTENT_TYPE_JSON;
        }
        return super.getBodyContentType();
    }

    /**
     * This is final, so subclasses cannot change which methods send a body or how it is encoded.
     */
    @Override
    public final byte[] getBody() throws AuthFailureError {
        // With no signature URL object, or for GET and DELETE, no body is sent at all.
        if (mSignatureUrl == null || getMethod() == Method.GET || getMethod() == Method.DELETE) {
            return null;
        }
        String param = mSignatureUrl.getRequestBody();
        // A null request body also means no body, rather than an empty array.
        if (param == null) {
            return null;
        }
        byte[] postBody = null;
        try {
            // UTF-8 is a standard charset, so the catch branch leaves postBody null only in
            // theory.
            postBody = param.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postBody;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
