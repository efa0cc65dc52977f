/*
 * Holds an API path or a full URL and resolves it through an ApiUriResolver when it is turned into
 * a string. Strings that start with "/" are expanded by the resolver. Any other string, or any
 * string when there is no resolver, is returned as given.
 */
package com.xl.basic.network.thunderserver.request;

import com.xl.basic.network.PackageOptions;
import com.xl.basic.network.auth.api.ApiUriResolver;

public class AuthApiUri extends AuthUri {
    public AuthApiUri(String uri) {
        this(uri, PackageOptions.defaultApiUriResolver());
    }

    public AuthApiUri(String uri, ApiUriResolver resolver) {
        super(uri);
        setResolver(resolver);
    }

    /**
     * The resolver is null here, so toString returns the URL unchanged, even one starting with
     * "/".
     */
    public static AuthApiUri valueOfUrl(String url) {
        return new AuthApiUri(url, null);
    }

    /**
     * Uses the package's default resolver, so a path like "/v1/x" becomes that resolver's product
     * API URL.
     */
    public static AuthApiUri valueOfApi(String api) {
        return new AuthApiUri(api);
    }

    @Override
    public String toString() {
        if (mUriString != null && mUriString.startsWith("/") && getResolver() != null) {
            return getResolver().getProductApiUrl(mUriString);
        }
        return mUriString;
    }
}
