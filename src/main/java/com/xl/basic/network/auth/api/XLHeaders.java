/*
 * HTTP header names used by the request code: device, product, channel, version, language and
 * country identifiers, plus the auth token, device signature certificate, account, user and
 * session headers.
 */
package com.xl.basic.network.auth.api;

public interface XLHeaders {
    String HEADER_VERSION_CODE = "Version-Code";
    String HEADER_VERSION_NAME = "Version-Name";
    String HEADER_DEVICE_ID = "Device-Id";
    String HEADER_DEVICE_ID_HUBBLE = "Device-Id-Hubble";
    String HEADER_DEVICE_ID_TP = "Device-Id-TP";
    String HEADER_PRODUCT_ID = "Product-Id";
    String HEADER_CHANNEL = "Channel";
    String HEADER_DEVICE_LANGUAGE = "Device-Language";
    String HEADER_COUNTRY_CODE = "Country-Code";
    String HEADER_APP_CORE_ID = "App-Core-Id";

    // 身份认证令牌
    String HEADER_X_AUTH_TOKEN = "X-Auth-Token";
    // 设备签名证书
    String HEADER_X_XL_AUTH = "X-XL-Auth";
    String HEADER_ACCOUNT_ID = "Account-Id";
    String HEADER_USER_ID = "User-Id";
    String HEADER_SESSION_ID = "Session-Id";
}
