/*
 * Supplies the client settings for the "teenpatti" build. Every getter looks up the custom base by
 * that name again on each call and reads from its options or package info, so no value is cached
 * here. Signing and AES secrets are built by Signature.decodeSecretKey from two option values. The
 * device ID comes from a provider on TPClientSettings.defaultSettings() when one is set, and
 * otherwise from the package info.
 */
package com.xl.basic.network.internal;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.AppCustomOptions;
import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.tp.TPClientSettings;

class TPClientSettingsDefault extends ClientInitSettings {

    private static final String API_TOKEN_AUTHORIZE = "/api/game_christis/app/create";
    private static final String API_TOKEN_REFRESH = "/api/game_christis/app/refresh";

    @Override
    public Object getValue(String key) {
        // No extra values are exposed, so every key, including null, yields null.
        return null;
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
        // Lookup is by name on each call, so every settings read depends on an implementation
        // being registered under this name.
        return AppCustomBase.implementationOf("teenpatti");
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

        // The secret is derived from the primary signature key combined with the second signature
        // key option.
        return Signature.decodeSecretKey(getAppCustomOptions().getProductSignatureKey(),
                getAppCustomOptions().getProductSignatureKey2());
    }

    @Override
    public String getProductServerAesKeySecret() {

        // The AES key is paired with the second signature key option as well, not with a separate
        // AES companion value.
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
        // Package info comes through the same named custom base, so version, channel and device ID
        // all follow that one lookup.
        return getCustomBase().getAppPackageInfo();
    }

    @Override
    public String getDeviceId() {
        //有业务方传入
        if (TPClientSettings.defaultSettings().getDeviceIdProvider() != null) {
            // defaultSettings() is read again here, so a provider swapped between the check and
            // this call is the one that answers.
            return TPClientSettings.defaultSettings().getDeviceIdProvider().getDeviceId();
        }
        //否则使用hubble 设备id
        return getAppPackageInfo().getHubbleDeviceId();
    }

    private AppCustomOptions getAppCustomOptions() {
        return getCustomBase().getAppCustomOptions();
    }

    @Override
    public String getProductChristisAuthorizeApi() {
        // Relative path, returned unchanged whatever the base URL or region prefix options say.
        return API_TOKEN_AUTHORIZE;
    }

    @Override
    public String getProductChristisRefreshApi() {
        return API_TOKEN_REFRESH;
    }
}
