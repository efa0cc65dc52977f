/*
 * Holds a raw URI string with an optional resolver. toString expands strings starting with "/"
 * through the resolver and otherwise returns the raw string, which may be null.
 */
package com.xl.basic.network.thunderserver.request;

import com.xl.basic.network.auth.api.ApiUri;
import com.xl.basic.network.auth.api.ApiUriResolver;

public class AuthUri extends ApiUri {
    /**
     * Null until setResolver is called, so a new AuthUri prints its string unchanged.
     */
    private ApiUriResolver mResolver;
    protected String mUriString;

    public AuthUri(String uri) {
        mUriString = uri;
    }

    public ApiUriResolver getResolver() {
        return mResolver;
    }

    public void setResolver(ApiUriResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public String toString() {
        // Example: "/v1/x" with a resolver yields getProductApiUrl("/v1/x"). A full URL, or any
        // string with a null resolver, comes back unchanged.
        if (mUriString != null && mUriString.startsWith("/") && getResolver() != null) {
            return getResolver().getProductApiUrl(mUriString);
        }
        return mUriString;
    }
}
