/*
 * Forwards every ClientSettings getter unchanged to a wrapped settings instance, so a subclass can
 * override single values and keep the rest. RequestClientBase wraps the caller's settings in it
 * and returns the wrapper from settings(), so other code reads values through this class rather
 * than the original object. No value is cached; each call reads the wrapped instance again.
 */
package com.xl.basic.network.auth.internal;

import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.network.auth.api.ClientSettings;

public class SettingsWrap extends ClientSettings {
    /**
     * The wrapped source for every value; it is fixed at construction.
     */
    protected final ClientSettings settings;

    /**
     * Settings are not checked for null here, so a null argument makes every getter throw
     * NullPointerException when called.
     */
    public SettingsWrap(ClientSettings settings) {
        this.settings = settings;
    }

    @Override
    public String getProductId() {
        return settings.getProductId();
    }

    @Override
    public String getVersionName() {
        return settings.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return settings.getVersionCode();
    }

    @Override
    public String getChannelId() {
        return settings.getChannelId();
    }

    @Override
    public IAppCustomBase getCustomBase() {
        return settings.getCustomBase();
    }

    @Override
    public String getDeviceId() {
        return settings.getDeviceId();
    }

    @Override
    public Object getValue(String key) {
        return settings.getValue(key);
    }

    @Override
    public boolean isProductApiUseResolve() {
        return settings.isProductApiUseResolve();
    }

    @Override
    public String getProductApiResolveUrl() {
        return settings.getProductApiResolveUrl();
    }

    @Override
    public String getProductApiResolveKey() {
        return settings.getProductApiResolveKey();
    }

    @Override
    public boolean isProductApiUseRegionPrefix() {
        return settings.isProductApiUseRegionPrefix();
    }

    @Override
    public String getProductApiRegionPrefix() {
        return settings.getProductApiRegionPrefix();
    }

    @Override
    public String getProductApiBaseUrlDefault() {
        return settings.getProductApiBaseUrlDefault();
    }

    @Override
    public String getProductApiKibanaUrlDefault() {
        return settings.getProductApiKibanaUrlDefault();
    }

    @Override
    public String getProductFlavorVersion() {
        return settings.getProductFlavorVersion();
    }

    @Override
    public String getProductSignatureSecret() {
        return settings.getProductSignatureSecret();
    }
}
