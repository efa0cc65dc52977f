package com.xl.basic.network;

import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.thunderserver.ClientFactory;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

/**
 * Supplies the objects the network layer builds its clients from.
 */
public interface ObjectsProvider {

    /** @return  default settings when build the {@link ClientRequestManager} by {@link ClientFactory}. */
    ClientInitSettings defaultClientSettings();

    /** @return factory for thunder server requests */
    ClientFactory getClientFactory();

    /** @return client for the oversea server */
    ClientRequestManager getOverseaRequestClient();

    /** @return instance of {@link AuthClientBase} */
    AuthClientBase createAuthClient();
}
