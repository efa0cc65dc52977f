package com.xl.basic.network.internal;

import com.xl.basic.network.ObjectsProvider;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.auth.tp.RequestClientBuilder;
import com.xl.basic.network.thunderserver.ClientFactory;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;
import com.xl.basic.network.thunderserver.resolve.ApiResolveManager;

/**
 * Objects provider and client factory for TP. It holds one request client built by
 * RequestClientBuilder and one API resolve manager. Default settings live in a static field filled
 * when the class loads. The auth client is not kept here; each request for it goes to the request
 * client.
 */
public class TPObjectsProviderImpl extends ClientFactory implements ObjectsProvider {

    private static ClientInitSettings sDefaultClientSettings;
    private final ClientRequestManager mRequestClient;
    private final ApiResolveManager mApiResolveManager;

    public static ClientInitSettings createClientSettingsDefault() {
        // Each call returns a new settings object, although all of them read the same underlying
        // custom base.
        return new TPClientSettingsDefault();
    }

    static {
        sDefaultClientSettings = createClientSettingsDefault();
    }


    public TPObjectsProviderImpl() {
        mRequestClient = new RequestClientBuilder().build();
        // The resolve manager gets its own settings instance rather than the static one, and this
        // factory is passed in as well.
        mApiResolveManager = new ApiResolveManager(createClientSettingsDefault(), this);
    }

    @Override
    public AuthClientBase createAuthClient() {
        // The cast throws ClassCastException if the request client's auth client is not an
        // AuthClientBase. Repeated calls return whatever the request client holds and create
        // nothing new.
        return (AuthClientBase) mRequestClient.authClient();
    }

    @Override
    public ClientRequestManager getOverseaRequestClient() {
        return mRequestClient;
    }

    @Override
    public ClientInitSettings defaultClientSettings() {
        return sDefaultClientSettings;
    }

    @Override
    public com.xl.basic.network.auth.internal.AuthClientBase getAuthClient() {
        return createAuthClient();
    }

    @Override
    public ApiResolveManager getResolveManager() {
        return mApiResolveManager;
    }

    @Override
    public ClientRequestManager getRequestManager() {
        // Both request accessors return the same object.
        return getOverseaRequestClient();
    }

    @Override
    public ClientFactory getClientFactory() {
        return this;
    }
}
