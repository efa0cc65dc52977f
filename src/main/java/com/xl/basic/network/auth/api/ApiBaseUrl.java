/*
 * Supplies the base URL that DynamicApiUri puts before relative API paths.
 */
package com.xl.basic.network.auth.api;

/**
 * API 服务器地址
 */
public interface ApiBaseUrl {
    String getApiBaseUrl();
}
