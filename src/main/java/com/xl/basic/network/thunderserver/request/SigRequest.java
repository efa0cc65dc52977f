package com.xl.basic.network.thunderserver.request;

import com.android.volley.Response;
import com.xl.basic.network.auth.request.RequestUtils;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;
import com.xl.basic.network.thunderserver.signature.SignatureUrlBuilder;

/**
 * A BasicRequest whose URL is signed (nonce, ts, sign) over its query or body; without a given
 * Signature the current token's one, else the product's, is used.
 */
public abstract class SigRequest<T> extends BasicRequest<T> {

    protected static final String PROTOCOL_CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    protected final SignatureData mSignatureUrl;

    public SigRequest(int method, String url, String param, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        this(method, url, param, listener, errorListener, null);
    }

    public SigRequest(int method, String url, String param, Response.Listener<T> listener,
                      Response.ErrorListener errorListener, Signature signature) {
        this(method, SignatureUrlBuilder.createSignatureUrl(url, param,
                RequestUtils.methodNameOf(method), signature), listener, errorListener);
    }

    private SigRequest(int method, SignatureData data, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, data.getUrl(), listener, errorListener);
        mSignatureUrl = data;
        setShouldCache(false);
    }
}
