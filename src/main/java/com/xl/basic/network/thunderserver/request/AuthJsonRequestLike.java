/*
 * Builds authenticated requests whose response is a JSONObject. The constructors turn the body
 * into a JSON string and default to GET with an empty object "{}" as the body. The parent works
 * out the final URL and the signature, then calls onCreateRequest. That creates a signed JSON
 * object request bound to the same request client this object resolves.
 */
package com.xl.basic.network.thunderserver.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.auth.request.SigJsonObjectRequestImpl;
import com.xl.basic.network.auth.signature.Signature;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthJsonRequestLike extends AuthRequestLike<JSONObject> {

    /**
     * The string URL goes to the parent, which wraps it with AuthApiUri.valueOfUrl, so it is used
     * verbatim and never expanded by a resolver.
     */
    public AuthJsonRequestLike(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    /**
     * An AuthUri keeps its own resolver, so a "/path" URI can still be expanded here, unlike the
     * string-URL forms.
     */
    public AuthJsonRequestLike(AuthUri uri, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, uri, listener, errorListener);
    }

    public AuthJsonRequestLike(int method, AuthUri uri, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, uri, "{}", listener, errorListener);
    }

    public AuthJsonRequestLike(int method, AuthUri uri, String param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, uri, param, listener, errorListener);
    }

    /**
     * A null object becomes "{}", so the body string passed on is never null from this path.
     */
    public AuthJsonRequestLike(int method, String url, JSONObject param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, param == null ? "{}" : param.toString(), listener, errorListener);
    }

    /**
     * A null array becomes "[]", keeping the body valid JSON.
     */
    public AuthJsonRequestLike(int method, String url, JSONArray param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, param == null ? "[]" : param.toString(), listener, errorListener);
    }

    public AuthJsonRequestLike(int method, String url, String param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, param, listener, errorListener);
    }

    public AuthJsonRequestLike(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, "{}", listener, errorListener);
    }

    /**
     * Passing getRequestClient() makes the built request use the same lookup order: explicit
     * client, then manager, then current auth client.
     */
    @Override
    protected Request<?> onCreateRequest(int method, String url, String param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Signature signature) {
        return new SigJsonObjectRequestImpl(method, url, param, listener, errorListener, signature, getRequestClient());
    }
}
