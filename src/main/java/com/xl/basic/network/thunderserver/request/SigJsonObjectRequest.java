/*
 * A signed request whose response is parsed into a JSONObject. An optional ResponseParser gets
 * first try at each response. If there is none, or it returns null, the body is decoded with the
 * charset from the headers (default utf-8) and parsed as a JSON object. The constructors turn the
 * body into a string and default to GET with "{}".
 */
package com.xl.basic.network.thunderserver.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL,
 * allowing for an optional {@link JSONObject} to be passed in as part of the
 * request body.
 */
public class SigJsonObjectRequest extends SigJsonRequest<JSONObject> {
    /**
     * Custom parsing hook. Returning null tells the request to use the default JSON object parsing
     * instead.
     */
    public interface ResponseParser {
        Response<JSONObject> parseNetworkResponse(NetworkResponse response);
    }

    /**
     * Null by default, so only the built-in parsing runs.
     */
    private ResponseParser mParser;

    /**
     * Uses GET with body "{}". SigJsonRequest.getBody returns null for GET, so that body is never
     * sent.
     */
    public SigJsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    public SigJsonObjectRequest(int method, String url, JSONObject param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, param == null ? "{}" : param.toString(), listener, errorListener);
    }

    /**
     * A null array becomes "[]". The response is still parsed as an object.
     */
    public SigJsonObjectRequest(int method, String url, JSONArray param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, param == null ? "[]" : param.toString(), listener, errorListener);
    }

    public SigJsonObjectRequest(int method, String url, String param, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, param, listener, errorListener);
    }

    public SigJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, "{}", listener, errorListener);
    }

    /**
     * Passing null restores the default parsing.
     */
    public void setParser(ResponseParser parser) {
        mParser = parser;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (mParser != null) {
            Response<JSONObject> ret = mParser.parseNetworkResponse(response);
            if (ret != null) {
                return ret;
            }
        }
        try {
            // The charset comes from the Content-Type header, with utf-8 used when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is built from the response headers. A top-level JSON array or
            // malformed text throws JSONException, which becomes a ParseError below.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name in the header ends here as a ParseError instead of a crash.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
