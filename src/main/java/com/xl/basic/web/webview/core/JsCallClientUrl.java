/*
 * Answers client_url reads from js: the key api_base_url returns the product API base url from
 * PackageOptions, and any other key or an empty one returns an empty string.
 */
package com.xl.basic.web.webview.core;

import android.text.TextUtils;

import com.xl.basic.web.PackageOptions;

/**
 * 获取通道，用于 js 调用获取 client 侧数据
 */
public class JsCallClientUrl {

    static final String CALL_TYPE = "client_url";

    private static final String KEY_API_BASE_URL = "api_base_url";

    public String readUrl(String params) {
        if (TextUtils.isEmpty(params)) {
            // empty url
            return "";
        }
        if (KEY_API_BASE_URL.equals(params)) {
            return PackageOptions.getProductApiBaseUrl();
        }
        return "";
    }
}
