/*
 * Signed JSON request whose response body is parsed into a JSONObject. The constructors turn a
 * JSONObject body into its string, with null becoming "{}", or take a prebuilt SignatureData, all
 * through SigJsonRequestImpl. parseNetworkResponse tries an optional ResponseParser first. If that
 * gives nothing, it decodes the bytes with the charset from the response headers, defaulting to
 * utf-8, and parses them as a JSON object.
 */
package com.xl.basic.network.auth.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展原有 Volley 功能的 JsonObject Request 实现
 * 输入类型 JSONObject
 * 输出类型 JSONObject
 */
public class SigJsonObjectRequestImpl extends SigJsonRequestImpl<JSONObject> {

    /** 自定义响应解析器，优先于默认的 JSON 解析 */
    private ResponseParser mParser;

    public SigJsonObjectRequestImpl(int method, String url, JSONObject requestBody,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            Signature signature, AbsRequestClient requestClient) {
        this(method, url,
                (requestBody == null) ? "{}" : requestBody.toString(),
                listener, errorListener, signature, requestClient);
    }

    public SigJsonObjectRequestImpl(int method, String url, String requestBody,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            Signature signature, AbsRequestClient requestClient) {
        super(method, url, requestBody, listener, errorListener, signature, requestClient);
    }

    public SigJsonObjectRequestImpl(int method, SignatureData data,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            AbsRequestClient requestClient) {
        super(method, data, listener, errorListener, requestClient);
    }

    public void setParser(ResponseParser parser) {
        mParser = parser;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // 如果有自己的解析优先用自己的
        if (mParser != null) {
            // A null result from the custom parser falls through to the default JSON parsing.
            Response<JSONObject> customerResponse = mParser.parseNetworkResponse(response);
            if (customerResponse != null) {
                return customerResponse;
            }
        }

        try {
            String jsonString =
                    new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject result = new JSONObject(jsonString);
            // Cache metadata is taken from the response headers, though caching is switched off by
            // SigRequestImpl unless changed.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Failures become a ParseError for the error listener. For example, a body of "[1,2]"
            // is a JSON array, so the JSONObject constructor throws and this path is taken.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * An implementation either returns a Response to replace the default parsing or returns null
     * to keep it.
     */
    public interface ResponseParser {
        Response<JSONObject> parseNetworkResponse(NetworkResponse response);
    }
}
