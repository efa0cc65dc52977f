/*
 * Keeps a header map and copies it into each request's headers when asked. Its entries overwrite
 * same-named keys in the map passed in, and that map is changed in place and returned.
 */
package com.xl.basic.network.auth.api;

import java.util.HashMap;
import java.util.Map;

public class DefaultHeadersProvider implements HeadersProvider {
    public final HashMap<String, String> headers = new HashMap<>();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    @Override
    public Map<String, String> onAcquireRequestHeaders(final Map<String, String> headers) {
        headers.putAll(this.headers);
        return headers;
    }
}
