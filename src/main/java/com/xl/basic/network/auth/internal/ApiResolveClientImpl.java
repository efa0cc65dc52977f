/*
 * Concrete resolve client that adds nothing to ApiResolveClientBase; its constructor passes the
 * settings and request client straight through.
 */
package com.xl.basic.network.auth.internal;

import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ClientSettings;

public class ApiResolveClientImpl extends ApiResolveClientBase {
    public ApiResolveClientImpl(ClientSettings settings, AbsRequestClient requestClient) {
        super(settings, requestClient);
    }
}
