/*
 * Adds convenience constructors for authenticated requests with a String response over
 * AuthStringRequest. The forms that take only a URL or URI default to GET with a null body. All
 * parsing and signing is left to the parent.
 */
package com.xl.basic.network.thunderserver.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.auth.request.AuthStringRequest;

public class AuthStringRequestLike extends AuthStringRequest {

    public AuthStringRequestLike(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, null, listener, errorListener);
    }

    /**
     * Uses GET with a null parameter. An AuthUri is passed on as is, so its resolver, if set, can
     * expand a "/path".
     */
    public AuthStringRequestLike(AuthUri uri, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, uri, null, listener, errorListener);
    }

    /**
     * String and AuthUri forms go straight to the matching parent constructors.
     */
    public AuthStringRequestLike(int method, String url, String param, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, param, listener, errorListener);
    }

    public AuthStringRequestLike(int method, AuthUri uri, String param, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, uri, param, listener, errorListener);
    }
}
