/*
 * Binds the resolve client base to a ClientFactory by giving the factory's request manager to the
 * superclass constructor. The static helpers route through whichever resolve manager the factory
 * currently reports, not through this instance.
 */
package com.xl.basic.network.thunderserver.resolve;

import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.internal.ApiResolveClientBase;
import com.xl.basic.network.thunderserver.ClientFactory;

public class ApiResolveManager extends ApiResolveClientBase {

    private final ClientFactory mClientFactory;
    private final ClientInitSettings mSettings;

    public ApiResolveManager(ClientInitSettings settings, ClientFactory clientFactory) {
        super(settings, clientFactory.getRequestManager());
        this.mSettings = settings;
        this.mClientFactory = clientFactory;
    }

    @Deprecated
    public static ApiResolveClientBase getInstance() {
        return ClientFactory.currentResolveManager();
    }

    public static String checkProductApiRegionPrefix(String url) {
        return getInstance().makeSureProductApiRegionPrefix(url);
    }

    /**
     * Reads the factory on every call instead of returning the instance that was handed to the
     * superclass constructor.
     */
    @Override
    public AbsRequestClient getRequestClient() {
        return mClientFactory.getRequestManager();
    }
}
