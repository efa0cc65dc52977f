/*
 * OkHttp interceptor that stamps every outgoing request with the headers built by the request
 * client and then passes it down the chain. Headers with the same name on the original request are
 * replaced, since Request.Builder.header overwrites existing values.
 */
package com.xl.basic.network.auth.internal;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthClientInterceptor implements Interceptor {

    protected final RequestClientBase manager;

    public AuthClientInterceptor(RequestClientBase manager) {
        this.manager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        Map<String, String> headers = manager.headers().build();

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        HttpUrl originUrl = original.url();
        String method = original.method();
        builder.url(signUrl(method, originUrl, original.body()));
        return chain.proceed(builder.build());
    }

    /**
     * Returns the URL's string form unchanged; the method and body play no part.
     */
    private String signUrl(String method, HttpUrl url, RequestBody requestBody) {
        return url.toString();
    }
}
