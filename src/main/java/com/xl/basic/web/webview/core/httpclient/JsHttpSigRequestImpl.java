/*
 * Builds a Volley request from the builder's fields and hands it to the builder's
 * RequestClientBase, or to PackageOptions.getClient() when none was set. Success always reaches
 * onHandleResponse as (0, 200, body) and failures reach onHandleResponseError with the HTTP status
 * when Volley has one. No file is written on this path, so the file listener only hears about
 * errors.
 */
package com.xl.basic.web.webview.core.httpclient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.network.auth.internal.RequestClientBase;
import com.xl.basic.network.thunderserver.request.AuthStringRequestLike;
import com.xl.basic.network.thunderserver.request.RequestLike;
import com.xl.basic.web.PackageOptions;

class JsHttpSigRequestImpl extends JsHttpClient.RequestBuilder {

    static JsHttpClient.RequestBuilder newRequest(String url) {
        return new JsHttpSigRequestImpl(url).setMethod("GET");
    }

    private JsHttpSigRequestImpl(String url) {
        mUrl = url;
    }

    public RequestLike buildRequest() {
        // With the 30000 ms default this is 30000; 2500 applies only when the timeout was set to 0
        // or below.
        int timeout = mTimeout > 0 ? mTimeout : 2500;
        int _method = Request.Method.GET;
        // Methods are matched ignoring case; a null or unrecognised method such as PATCH falls
        // back to GET.
        if ("POST".equalsIgnoreCase(mMethod)) {
            _method = Request.Method.POST;
        } else if ("GET".equalsIgnoreCase(mMethod)) {
            _method = Request.Method.GET;
        } else if ("PUT".equalsIgnoreCase(mMethod)) {
            _method = Request.Method.PUT;
        } else if ("HEAD".equalsIgnoreCase(mMethod)) {
            _method = Request.Method.HEAD;
        } else if ("DELETE".equalsIgnoreCase(mMethod)) {
            _method = Request.Method.DELETE;
        }
        AuthStringRequestLike request = new AuthStringRequestLike(
                _method, mUrl,
                mBodyContent,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onHandleResponse(0, 200, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // -1 marks errors with no HTTP response, such as timeouts or connection
                        // failures.
                        int code = -1;
                        if (error != null && error.networkResponse != null) {
                            code = error.networkResponse.statusCode;
                        }
                        onHandleResponseError(-1, code, null, "VolleyError: " + error);
                    }
                });
        if (mHeaders != null) {
            request.putHeaders(mHeaders);
        }
        // Responses are not cached by Volley, so each call reaches the server.
        request.setShouldCache(false);
        // One retry is allowed; with a backoff multiplier of 1.0 Volley doubles the timeout for
        // it, e.g. 30000 ms then 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        return request;
    }

    @Override
    public void executeRequest() {
        // Uses the builder's own client, which addRequestBuilder fills from JsHttpClient when it
        // was unset.
        RequestClientBase requestClient = getRequestClient();
        if (requestClient != null) {
            requestClient.addRequest(buildRequest());
        }else {
            PackageOptions.getClient().addRequest(buildRequest());
        }
    }
}
