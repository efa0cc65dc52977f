/*
 * Abstract read-only view of the product configuration. It covers device, product, channel and
 * version identity, API resolve and base URL settings, region prefix flags and a custom base
 * object. getValue returns an untyped Object for any key, so callers must cast the result.
 */
package com.xl.basic.network.auth.api;

import com.xl.basic.appcustom.base.IAppCustomBase;

/**
 * 请求框架的配置
 */
public abstract class ClientSettings {
    public abstract String getDeviceId();
    public abstract String getProductId();
    public abstract String getChannelId();
    public abstract String getVersionName();
    public abstract int getVersionCode();
    public abstract String getProductFlavorVersion();
    public abstract String getProductSignatureSecret();
    public abstract String getProductApiResolveUrl();
    public abstract String getProductApiResolveKey();
    public abstract String getProductApiRegionPrefix();
    public abstract String getProductApiBaseUrlDefault();
    public abstract String getProductApiKibanaUrlDefault();

    public abstract boolean isProductApiUseResolve();
    public abstract boolean isProductApiUseRegionPrefix();

    public abstract IAppCustomBase getCustomBase();
    public abstract Object getValue(String key);
}
