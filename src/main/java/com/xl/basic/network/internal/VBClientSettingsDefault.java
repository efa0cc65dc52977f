/*
 * Supplies the client settings for the VB build from the default custom base implementation. Each
 * getter resolves that base again and reads options or package info. Secrets are built by
 * Signature.decodeSecretKey from two option values. The device ID always comes from package info.
 */
package com.xl.basic.network.internal;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.AppCustomOptions;
import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.network.DeviceIdProvider;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.signature.Signature;

class VBClientSettingsDefault extends ClientInitSettings {

    private static final String API_TOKEN_AUTHORIZE = "/christis/app/authorize";
    private static final String API_TOKEN_REFRESH = "/christis/app/refresh";

    @Override
    public Object getValue(String key) {
        // No extra values are exposed; any key yields null.
        return null;
    }

    private AppCustomOptions getAppCustomOptions() {
        return getCustomBase().getAppCustomOptions();
    }

    @Override
    public String getProductId() {
        return getAppCustomOptions().getProductId();
    }

    @Override
    public String getVersionName() {
        return getAppPackageInfo().getVersionName();
    }

    @Override
    public int getVersionCode() {
        return getAppPackageInfo().getVersionCode();
    }

    @Override
    public String getChannelId() {
        return getAppPackageInfo().getChannelId();
    }

    @Override
    public IAppCustomBase getCustomBase() {
        // Resolved on each call, so changes to the default implementation are seen by later reads.
        return AppCustomBase.defaultImplementation();
    }

    @Override
    public String getProductApiResolveUrl() {
        return getAppCustomOptions().getProductApiResolveUrl();
    }

    @Override
    public String getProductApiResolveKey() {
        return getAppCustomOptions().getProductApiResolveKey();
    }

    @Override
    public boolean isProductApiUseRegionPrefix() {
        return getAppCustomOptions().isProductApiUseRegionPrefix();
    }

    @Override
    public String getProductApiRegionPrefix() {
        return getAppCustomOptions().getProductApiRegionPrefix();
    }

    @Override
    public boolean isProductApiUseToken() {
        return getAppCustomOptions().isProductApiUseToken();
    }

    @Override
    public String getProductSignatureSecret() {

        // The signature secret combines the primary key with the second signature key option.
        return Signature.decodeSecretKey(getAppCustomOptions().getProductSignatureKey(),
                getAppCustomOptions().getProductSignatureKey2());
    }

    @Override
    public String getProductServerAesKeySecret() {

        // The AES key is decoded with the second signature key option as its partner.
        return Signature.decodeSecretKey(getAppCustomOptions().getProductServerAesKey(),
                getAppCustomOptions().getProductSignatureKey2());
    }

    @Override
    public String getProductFlavorVersion() {
        return getAppCustomOptions().getProductFlavorVersion();
    }

    @Override
    public String getProductApiBaseUrlDefault() {
        return getAppCustomOptions().getProductApiBaseUrl();
    }

    @Override
    public String getProductApiKibanaUrlDefault() {
        return getAppCustomOptions().getProductApiKibanaUrl();
    }

    @Override
    public boolean isProductApiUseResolve() {
        return getAppCustomOptions().isProductApiUseResolve();
    }

    @Override
    public IAppPackageInfo getAppPackageInfo() {
        return getCustomBase().getAppPackageInfo();
    }

    @Override
    public String getDeviceId() {
        // No external provider is consulted here, unlike the TP settings.
        return getAppPackageInfo().getHubbleDeviceId();
    }

    public void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
    }

    @Override
    public String getProductChristisAuthorizeApi() {
        // Relative path, independent of the resolve and region prefix options.
        return API_TOKEN_AUTHORIZE;
    }

    @Override
    public String getProductChristisRefreshApi() {
        return API_TOKEN_REFRESH;
    }
}
