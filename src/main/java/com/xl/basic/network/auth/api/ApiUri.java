/*
 * Models an API address whose text may be computed on each call. toString gives the URL text, and
 * toURI and toURL parse that text. valueOf picks DynamicApiUri for paths starting with "/" and
 * DefaultApiUri otherwise, while WrapApiUri delegates to another ApiUri. A DynamicApiUri made by
 * valueOf has no ApiBaseUrl until setApiBaseUrl is called, so until then it returns the bare path.
 */
package com.xl.basic.network.auth.api;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Objects;

public abstract class ApiUri {

    @Override
    public abstract String toString();

    public URI toURI() {
        // URI.create throws the unchecked IllegalArgumentException if the text is not a valid URI.
        return URI.create(toString());
    }

    public java.net.URL toURL() throws MalformedURLException {
        return new URL(toString());
    }

    public static com.xl.basic.network.auth.api.ApiUri valueOf(String api) {
        // A null api throws NullPointerException here. For example, "/v1/user" becomes a
        // DynamicApiUri, while a full http URL becomes a DefaultApiUri.
        if (api.startsWith("/")) {
            return new DynamicApiUri(api);
        } else {
            return new DefaultApiUri(api);
        }
    }

    public static com.xl.basic.network.auth.api.ApiUri valueOf(final com.xl.basic.network.auth.api.ApiUri apiUri) {
        return new WrapApiUri(apiUri);
    }

    public static class WrapApiUri extends ApiUri {
        protected ApiUri apiUri;

        public WrapApiUri(final ApiUri apiUri) {
            this.apiUri = apiUri;
        }

        @Override
        public String toString() {
            return apiUri.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Classes must match exactly, so an instance of a WrapApiUri subclass never equals a
            // plain WrapApiUri, even with the same inner uri.
            if (o == null || getClass() != o.getClass()) return false;
            WrapApiUri wrapApiUri = (WrapApiUri) o;
            return apiUri.equals(wrapApiUri.apiUri);
        }

        @Override
        public int hashCode() {
            return Objects.hash(apiUri);
        }
    }

    public static class DefaultApiUri extends ApiUri {
        protected String api;

        public DefaultApiUri(String api) {
            this.api = api;
        }

        @Override
        public String toString() {
            return api;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Classes must match exactly, so a DynamicApiUri never equals a DefaultApiUri with the
            // same api string.
            if (o == null || getClass() != o.getClass()) return false;
            DefaultApiUri that = (DefaultApiUri) o;
            return Objects.equals(api, that.api);
        }

        @Override
        public int hashCode() {
            return Objects.hash(api);
        }
    }

    /**
     * Inherits equals and hashCode, which compare only the path, so two instances with different
     * base URLs are still equal.
     */
    public static class DynamicApiUri extends DefaultApiUri {
        protected ApiBaseUrl apiBaseUrl;

        public DynamicApiUri(String api, ApiBaseUrl apiBaseUrl) {
            super(api);
            this.apiBaseUrl = apiBaseUrl;
        }

        public DynamicApiUri(String api) {
            this(api, null);
        }

        public void setApiBaseUrl(ApiBaseUrl apiBaseUrl) {
            this.apiBaseUrl = apiBaseUrl;
        }

        @Override
        public String toString() {
            // Absolute http, https, ws and wss addresses are returned as they are and never get a
            // prefix.
            if (api != null && (api.startsWith("http:") || api.startsWith("https:")
                    || api.startsWith("ws:") || api.startsWith("wss:"))) {
                return api;
            }

            // Example: a base B and api "/a" yield B followed by "/a". A null or empty base, or a
            // null resolver, leaves "/a" unchanged.
            if ((apiBaseUrl != null) && (api != null) && api.startsWith("/")) {
                String baseUrl = apiBaseUrl.getApiBaseUrl();
                if (baseUrl != null && baseUrl.length() > 0) return baseUrl + api;
            }

            return api;
        }
    }
}
