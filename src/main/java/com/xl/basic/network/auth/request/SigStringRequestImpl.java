package com.xl.basic.network.auth.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class SigStringRequestImpl extends SigRequestImpl<String> {
    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public SigStringRequestImpl(int method, String url, String body, Response.Listener<String> listener,
                                Response.ErrorListener errorListener, Signature signature,
                                AbsRequestClient networkClient) {
        super(method, url, body, listener, errorListener, signature, networkClient);
    }

    public SigStringRequestImpl(int method, SignatureData signatureData, Response.Listener<String> listener,
                                Response.ErrorListener errorListener,
                                AbsRequestClient networkClient) {
        super(method, signatureData, listener, errorListener, networkClient);
    }

    /**
     * POST and PUT send a JSON body, matching Signature, which signs such a body whole as the
     * "body" parameter instead of the query string.
     */
    @Override
    public String getBodyContentType() {
        return (getMethod() == Method.POST || getMethod() == Method.PUT)
                ? PROTOCOL_CONTENT_TYPE_JSON
                : super.getBodyContentType();
    }

    /**
     * The charset comes from the Content-Type header and defaults to UTF-8; any decode failure,
     * such as an unknown charset, is delivered as a ParseError rather than thrown.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is built from the response headers, so Volley's cache rules apply.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

}
