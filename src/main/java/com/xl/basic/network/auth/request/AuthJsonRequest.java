/*
 * Builds authenticated requests whose response is delivered as a JSONObject. Every constructor
 * funnels into the AuthRequest base with the body as a string: a url string or ApiUri, plus a
 * JSONObject, JSONArray, string or no body. A missing body becomes "{}", and a null JSONArray
 * becomes "[]". When the base builds the Volley request, onCreateRequest returns a
 * SigJsonObjectRequestImpl that carries the chosen signature and the request client.
 */
package com.xl.basic.network.auth.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.auth.api.ApiUri;
import com.xl.basic.network.auth.signature.Signature;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Json 类型请求
 */
public class AuthJsonRequest extends AuthRequest<JSONObject> {

    public AuthJsonRequest(int method, String url, String body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public AuthJsonRequest(int method, ApiUri uri, String body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, uri, body, listener, errorListener);
    }

    public AuthJsonRequest(int method, ApiUri uri,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A missing body becomes "{}" rather than null. SigJsonRequestImpl.getBody sends a
        // non-null body on methods other than GET and DELETE, so a POST built here sends the two
        // bytes "{}".
        this(method, uri, "{}", listener, errorListener);
    }

    public AuthJsonRequest(ApiUri uri,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The "{}" body from the chained constructor is carried along, but for GET
        // SigJsonRequestImpl.getBody returns null, so no body is sent.
        this(Request.Method.GET, uri, listener, errorListener);
    }

    public AuthJsonRequest(int method, String url, JSONObject body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, (body == null) ? "{}" : body.toString(), listener, errorListener);
    }

    public AuthJsonRequest(int method, String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, "{}", listener, errorListener);
    }

    public AuthJsonRequest(int method, String url, JSONArray body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null array becomes "[]", which keeps the JSON array shape. The object overloads use
        // "{}".
        this(method, url, (body == null) ? "[]" : body.toString(), listener, errorListener);
    }

    public AuthJsonRequest(String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    @Override
    protected Request<?> onCreateRequest(int method, String url, String body,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Signature signature) {
        // Called from AuthRequest.build(). The client passed is the one given to setRequestClient,
        // which build() has already used to get the signature.
        return new SigJsonObjectRequestImpl(method, url, body,
                listener, errorListener, signature, getRequestClient());
    }
}
