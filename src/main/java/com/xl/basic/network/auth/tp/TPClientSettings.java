/*
 * Answers client-setting queries by reading product, version, channel and API options from an
 * IAppCustomBase, with a device id from an optional provider. One static instance is shared
 * through defaultSettings(). newSettings() makes a separate object, so later setters on one do not
 * change the other. The base-backed getters read the base on every call, so setAppCustomBase takes
 * effect at once.
 */
package com.xl.basic.network.auth.tp;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.auth.api.DeviceIdProvider;
import com.xl.basic.network.auth.signature.Signature;

public class TPClientSettings extends ClientSettings {

    /**
     * Created at class load by the no-argument constructor and mutable, so its setters reach every
     * caller of defaultSettings().
     */
    static TPClientSettings sDefaultSettings = new TPClientSettings();
    private DeviceIdProvider mDeviceIdProvider;
    private IAppCustomBase mAppCustomBase;

    /**
     * Leaves the device id provider null, so getDeviceId falls back to the package info.
     */
    public TPClientSettings() {
        mAppCustomBase = AppCustomBase.implementationOf("teenpatti");
    }

    /**
     * With a null base, the getters that read from the base throw NullPointerException.
     */
    protected TPClientSettings(IAppCustomBase base, DeviceIdProvider dip) {
        mDeviceIdProvider = dip;
        mAppCustomBase = base;
    }

    public static TPClientSettings defaultSettings() {
        return sDefaultSettings;
    }

    public void setAppCustomBase(IAppCustomBase appCustomBase) {
        mAppCustomBase = appCustomBase;
    }

    public DeviceIdProvider getDeviceIdProvider() {
        return mDeviceIdProvider;
    }

    public void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        mDeviceIdProvider = deviceIdProvider;
    }

    @Override
    public String getProductId() {
        return getCustomBase().getAppCustomOptions().getProductId();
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

    public IAppPackageInfo getAppPackageInfo() {
        return getCustomBase().getAppPackageInfo();
    }

    @Override
    public IAppCustomBase getCustomBase() {
        return mAppCustomBase;
    }

    @Override
    public String getDeviceId() {
        // A provider, when set, takes precedence over the package info id.
        if (mDeviceIdProvider != null) {
            return mDeviceIdProvider.getDeviceId();
        }
        return getAppPackageInfo().getHubbleDeviceId();
    }

    @Override
    public Object getValue(String key) {
        // No extra keys are supported: every lookup returns null.
        return null;
    }

    @Override
    public boolean isProductApiUseResolve() {
        return getCustomBase().getAppCustomOptions().isProductApiUseResolve();
    }

    @Override
    public String getProductApiResolveUrl() {
        return getCustomBase().getAppCustomOptions().getProductApiResolveUrl();
    }

    @Override
    public String getProductApiResolveKey() {
        return getCustomBase().getAppCustomOptions().getProductApiResolveKey();
    }

    @Override
    public boolean isProductApiUseRegionPrefix() {
        return getCustomBase().getAppCustomOptions().isProductApiUseRegionPrefix();
    }

    @Override
    public String getProductApiRegionPrefix() {
        return getCustomBase().getAppCustomOptions().getProductApiRegionPrefix();
    }

    @Override
    public String getProductApiBaseUrlDefault() {
        return getCustomBase().getAppCustomOptions().getProductApiBaseUrl();
    }

    @Override
    public String getProductApiKibanaUrlDefault() {
        return getCustomBase().getAppCustomOptions().getProductApiKibanaUrl();
    }


    @Override
    public String getProductFlavorVersion() {
        return getCustomBase().getAppCustomOptions().getProductFlavorVersion();
    }

    @Override
    public String getProductSignatureSecret() {
        // The secret is stored as two Base64 strings. On each call the first is decoded and XOR-ed
        // byte by byte with the decoded second, which repeats as needed. Nothing is cached.
        return Signature.decodeSecretKey(
            getCustomBase().getAppCustomOptions().getProductSignatureKey(),
            getCustomBase().getAppCustomOptions().getProductSignatureKey2());
    }

    public TPClientSettings newSettings() {
        // Copies references only, so both settings objects still share one IAppCustomBase.
        return new TPClientSettings(getCustomBase(), mDeviceIdProvider);
    }
}
