/*
 * Fluent holder for one HTTP call made by Oauth2Client.request: method, headers, query parameters,
 * body, result class, whether to add the bearer token, and an optional async callback. Setters
 * return this for chaining, and the protected getters are read by Oauth2Client when it builds and
 * dispatches the request.
 */
package one.library.auth.xbase.oauth;

import java.util.HashMap;
import java.util.Map;

import one.library.auth.xbase.XbaseCallback;

public class Options<T> {

    private Map<String, String> headers;
    private Map<String, String> queryParams;
    private Class<T> classOfT;
    /**
     * GET unless changed by method() or by setting a body.
     */
    private String method = "GET";
    private boolean withCredentials;
    private Object body;
    private boolean async = false;
    private XbaseCallback<T> callback;

    /**
     * Created through Oauth2Client.options.
     */
    protected Options(Class<T> classOfT) {
        headers = new HashMap<>();
        queryParams = new HashMap<>();
        this.classOfT = classOfT;
    }

    public Options<T> body(Object body) {
        // Only GET is switched to POST, so order matters: method("PUT").body(x) keeps PUT, while
        // body(x).method("GET") leaves GET with a body.
        if (this.method.equals("GET")) {
            this.method = "POST";
        }
        this.body = body;
        return this;
    }

    public Options<T> method(String method) {
        this.method = method;
        return this;
    }

    public Options<T> withCredentials(boolean value) {
        this.withCredentials = value;
        return this;
    }

    /**
     * Makes request() return null and deliver the result through this callback on the main thread.
     */
    public Options<T> async(XbaseCallback<T> callback) {
        this.callback = callback;
        this.async = true;
        return this;
    }

    /**
     * Replaces the map; buildHttpRequest later writes headers into this same map.
     */
    protected Options<T> headers(Map<String, String> map) {
        this.headers = map;
        return this;
    }


    public Options<T> header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    protected Options<T> queryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
        return this;
    }

    /**
     * Keys are unique in the HashMap, so adding a key again replaces its earlier value.
     */
    public Options<T> addQueryParameter(String key, String value) {
        queryParams.put(key, value);
        return this;
    }

    // package getters

    protected Class<T> getClassOfT() {
        return classOfT;
    }

    protected String getMethod() {
        return method;
    }

    protected Map<String, String> getHeaders() {
        return headers;
    }

    protected Map<String, String> getQueryParams() {
        return queryParams;
    }

    protected boolean isWithCredentials() {
        return withCredentials;
    }

    protected Object getBody() {
        return body;
    }

    protected boolean isAsync() {
        return async;
    }

    protected XbaseCallback<T> getCallback() {
        return callback;
    }
}
