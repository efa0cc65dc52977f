/*
 * Binds the shared auth client to a ClientRequestManager. It registers itself as a global object
 * when constructed and sends requests through the client set by setRequestManager. It resolves API
 * URIs through that manager, falling back to the package default resolver when the manager has
 * none.
 */
package com.xl.basic.network.thunderserver.auth;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.PackageOptions;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ApiUriResolver;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.auth.internal.AuthProtocol;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

public class AuthClient extends AuthClientBase {

    public AuthClient(ClientInitSettings clientInitSettings, AuthProtocol authProtocol) {
        super(clientInitSettings, authProtocol, null);
        // This runs after super(), so the instance is published only once the base class setup has
        // completed.
        XLApplicationBase.getInstance().putGlobalObject(AuthClient.class, this);
    }

    @Override
    protected ApiUriResolver getApiUriResolver() {
        ApiUriResolver apiUriResolver = requestManager().getApiUriResolver();
        return apiUriResolver != null ? apiUriResolver: PackageOptions.defaultApiUriResolver();
    }

    public void setRequestManager (ClientRequestManager requestManager) {
        setRequestClient(requestManager);
    }

    @Override
    public AbsRequestClient requestManager() {
        return getRequestClient();
    }

}
