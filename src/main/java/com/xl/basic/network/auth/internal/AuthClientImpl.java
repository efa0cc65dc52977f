/*
 * Concrete auth client that adds nothing to AuthClientBase; its constructor passes the settings,
 * protocol and request client straight through.
 */
package com.xl.basic.network.auth.internal;

import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ClientSettings;

class AuthClientImpl extends AuthClientBase {
    public AuthClientImpl(ClientSettings settings, AuthProtocol protocol, AbsRequestClient manager) {
        super(settings, protocol, manager);
    }
}
