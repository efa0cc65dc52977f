/*
 * Adds the values needed at framework start-up to ClientSettings: app package info, an AES key
 * secret, authorize and refresh API paths, and whether tokens are used. Several ClientSettings
 * getters are declared again as abstract, which keeps their contract the same.
 */
package com.xl.basic.network.auth.api;

import com.xl.basic.appcustom.base.IAppPackageInfo;

/**
 * 请求框架初始化的时候必须的配置
 */
public abstract class ClientInitSettings extends ClientSettings {
    public abstract IAppPackageInfo getAppPackageInfo();
    public abstract String getDeviceId();
    public abstract String getProductId();
    public abstract String getProductFlavorVersion();
    public abstract String getProductSignatureSecret();
    public abstract String getProductServerAesKeySecret();
    public abstract String getProductApiResolveUrl();
    public abstract String getProductApiResolveKey();
    public abstract String getProductApiRegionPrefix();
    public abstract String getProductApiBaseUrlDefault();
    public abstract String getProductApiKibanaUrlDefault();
    public abstract String getProductChristisAuthorizeApi();
    public abstract String getProductChristisRefreshApi();

    public abstract boolean isProductApiUseResolve();
    public abstract boolean isProductApiUseToken();
    public abstract boolean isProductApiUseRegionPrefix();
}
