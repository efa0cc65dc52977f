/*
 * Base for signed requests with a JSON body. It sets a JSON content type for POST and PUT, sends
 * the signature data's body as UTF-8 on methods other than GET and DELETE, and leaves response
 * parsing to subclasses.
 */
package com.xl.basic.network.auth.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;

import java.io.UnsupportedEncodingException;

/**
 * 扩展原有 Volley 功能的 Json Request 实现
 */
public abstract class SigJsonRequestImpl<T> extends SigRequestImpl<T> {

    public SigJsonRequestImpl(int method, String url, String requestBody,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Signature signature, AbsRequestClient requestClient) {
        super(method, url, requestBody, listener, errorListener, signature, requestClient);
    }

    public SigJsonRequestImpl(int method, SignatureData data,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            AbsRequestClient requestClient) {
        super(method, data, listener, errorListener, requestClient);
    }

    @Override
    public String getBodyContentType() {
        // Other methods fall back to SigRequestImpl's url-encoded content type.
        if (getMethod() == Method.POST || getMethod() == Method.PUT) {
            return PROTOCOL_CONTENT_TYPE_JSON;
        }
        return super.getBodyContentType();
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // Unlike the parent, an empty body string is sent as a zero-length array rather than null.
        // The method is final, so subclasses cannot change this.
        if (mSignatureData != null
                && getMethod() != Method.GET
                && getMethod() != Method.DELETE) {
            String requestBody = mSignatureData.getRequestBody();
            if (requestBody == null) {
              return null;
            }
            try {
                return requestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                // An encoding failure is printed and yields no body.
                return null;
            }
        }
        return null;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
