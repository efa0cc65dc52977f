/*
 * Applies one fixed header set to each outgoing request. The Builder collects pairs in insertion
 * order, and build copies them so later Builder calls do not change an interceptor already built.
 */
package one.library.auth.xbase.data.network.Interceptor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts fixed headers (set through the Builder) on every request.
 */
public class BasicInterceptor implements Interceptor {

    private final Map<String, String> headerParams;

    private BasicInterceptor(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : headerParams.entrySet()) {
            // header() replaces any header of the same name already on the request, so these
            // values override the caller's. Repeating addHeaderParam with the same key keeps only
            // the last value.
            builder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        private final Map<String, String> headerParams = new LinkedHashMap<>();

        public Builder addHeaderParam(String key, String value) {
            headerParams.put(key, value);
            return this;
        }

        public BasicInterceptor build() {
            return new BasicInterceptor(new LinkedHashMap<>(headerParams));
        }
    }
}
