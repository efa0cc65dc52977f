/*
 * Builds product API URLs from a base URL that subclasses supply, and serves that same base as its
 * ApiBaseUrl.
 */
package com.xl.basic.network.auth.api;

public abstract class ApiUriResolver implements ApiBaseUrl {
    public String getProductApiUrl(String apiInfo) {
        // Null becomes "", so null input yields the base URL alone.
        if (apiInfo == null) apiInfo = "";
        // 如果 apiInfo 是完整 url 则直接返回
        if (apiInfo.startsWith("http://") || apiInfo.startsWith("https://")) return apiInfo;
        return getProductApiBaseUrl() + apiInfo;
    }

    public abstract String getProductApiBaseUrl();

    @Override
    public String getApiBaseUrl() {
        return getProductApiBaseUrl();
    }
}
