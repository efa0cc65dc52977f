package com.xl.basic.network.internal;

import com.xl.basic.network.ObjectsProvider;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.internal.AuthProtocol;
import com.xl.basic.network.auth.internal.AuthProtocolVBImpl;
import com.xl.basic.network.thunderserver.ClientFactory;
import com.xl.basic.network.thunderserver.auth.AuthClient;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;
import com.xl.basic.network.thunderserver.request.OverseaRequestClientImpl;
import com.xl.basic.network.thunderserver.resolve.ApiResolveManager;

/**
 * Objects provider and client factory for VB. It owns one auth client, one API resolve manager and
 * one OverseaRequestClientImpl, all built in the constructor. Default settings are created once in
 * a static field when the class loads. The request client receives this factory, so it reaches
 * auth and resolve through the getters here.
 */
class VBObjectsProviderImpl extends ClientFactory implements ObjectsProvider {

    private static ClientInitSettings sDefaultClientSettings;
    private final AuthClient mAuthClient;
    private final OverseaRequestClientImpl mRequestClient;
    private final ApiResolveManager mApiResolveManager;

    public static AuthProtocol createAuthProtocol() {
        return new AuthProtocolVBImpl();
    }

    @Override
    public AuthClient createAuthClient() {
        // Each call builds a new AuthClient using the static settings and a new VB auth protocol,
        // while getAuthClient returns the one stored by the constructor.
        return new AuthClient(sDefaultClientSettings, VBObjectsProviderImpl.createAuthProtocol());
    }

    public static ClientInitSettings createClientSettingsDefault() {
        return new VBClientSettingsDefault();
    }

    static {
        // This runs before any constructor, so createAuthClient in the constructor sees non-null
        // settings.
        sDefaultClientSettings = createClientSettingsDefault();
    }


    public VBObjectsProviderImpl() {
        mAuthClient = createAuthClient();
        // The resolve manager gets a separate settings instance, not the static one.
        mApiResolveManager = new ApiResolveManager(createClientSettingsDefault(), this);
        // Auth client and resolve manager are assigned before this is handed over, so callbacks
        // made during this constructor find them. getOverseaRequestClient would still return null
        // at that point.
        mRequestClient = new OverseaRequestClientImpl(this, sDefaultClientSettings);
    }

    @Override
    public OverseaRequestClientImpl getOverseaRequestClient() {
        return mRequestClient;
    }

    @Override
    public ClientInitSettings defaultClientSettings() {
        return sDefaultClientSettings;
    }

    @Override
    public AuthClient getAuthClient() {
        return mAuthClient;
    }

    @Override
    public ApiResolveManager getResolveManager() {
        return mApiResolveManager;
    }

    @Override
    public ClientRequestManager getRequestManager() {
        // Both request accessors return the same instance.
        return getOverseaRequestClient();
    }

    @Override
    public ClientFactory getClientFactory() {
        return this;
    }
}
