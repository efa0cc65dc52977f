/*
 * Collects the settings, header builder, auth protocol and custom URL source for a request client,
 * starting from defaults. build() hands them to a new RequestClientImpl that produces its headers
 * through TPHeadersWrap. The setters may be called in any order before build().
 */
package com.xl.basic.network.auth.tp;

import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.network.auth.api.HeadersBuilder;
import com.xl.basic.network.auth.internal.AuthProtocol;
import com.xl.basic.network.auth.internal.AuthProtocolTPImpl;
import com.xl.basic.network.auth.internal.RequestClientImpl;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

public class RequestClientBuilder {

    private final HeadersBuilder mHeaders;
    private IAppCustomUrl mAppCustomUrl;

    private AuthProtocol mAuthProtocol;

    private TPClientSettings mSettings;

    public IAppCustomUrl getAppCustomUrl() {
        return mAppCustomUrl;
    }

    public void setAppCustomUrl(final IAppCustomUrl appCustomUrl) {
        mAppCustomUrl = appCustomUrl;
    }

    public AuthProtocol getAuthProtocol() {
        return mAuthProtocol;
    }

    public void setAuthProtocol(final AuthProtocol authProtocol) {
        mAuthProtocol = authProtocol;
    }

    public TPClientSettings getSettings() {
        return mSettings;
    }

    public void setSettings(final TPClientSettings settings) {
        mSettings = settings;
    }

    public HeadersBuilder getHeaders() {
        return mHeaders;
    }

    /**
     * The settings default to the shared static instance. Changing the object returned by
     * getSettings() therefore changes it for every caller of TPClientSettings.defaultSettings();
     * setSettings only swaps this builder's reference.
     */
    public RequestClientBuilder() {
        mHeaders = new HeadersBuilder.DefaultHeadersBuilder();
        mSettings = TPClientSettings.defaultSettings();
        mAuthProtocol = new AuthProtocolTPImpl();
    }

    public ClientRequestManager build() {
        // A custom URL source set beforehand wins. Otherwise it is taken from the settings' custom
        // base and stored, so later build() calls reuse it even after setSettings.
        if (mAppCustomUrl == null) {
            mAppCustomUrl = mSettings.getCustomBase().getAppCustomUrl();
        }
        return new RequestClientImpl(mSettings, mHeaders,
                TPHeadersWrap.class, mAuthProtocol,
                mAppCustomUrl);
    }
}
