/*
 * A request client that hands auth, handler, custom-URL and API URL resolution to the auth and
 * resolve clients held by a ClientFactory. These clients are read from the factory on every call
 * rather than kept here. On init it links itself to the auth client. Requests and builders of
 * known types get this instance as their manager before being queued, so their later client and
 * handler lookups come back here.
 */
package com.xl.basic.network.thunderserver.request;

import android.os.Handler;

import com.android.volley.Request;
import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.network.auth.api.AbsApiResolveClient;
import com.xl.basic.network.auth.api.AbsAuthClient;
import com.xl.basic.network.auth.api.ApiUriResolver;
import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.auth.internal.ApiResolveClientBase;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.auth.internal.HeadersWrap;
import com.xl.basic.network.thunderserver.ClientFactory;
import com.xl.basic.network.thunderserver.auth.AuthClient;

public class OverseaRequestClientImpl extends ClientRequestManager {
    private final ClientFactory mClientFactory;

    public OverseaRequestClientImpl(ClientFactory clientFactory, ClientSettings settings) {
        // No header builder is given, and HeadersWrap is the headers class handed to the parent.
        super(settings, null, HeadersWrap.class);
        mClientFactory = clientFactory;
    }

    /**
     * Order matters: the parent is set up first. The auth client is then given this manager, so
     * its own init runs with the manager already attached.
     */
    @Override
    public void init() {
        super.init();
        if (getCurrentAuthClient() instanceof AuthClient) {
            ((AuthClient) getCurrentAuthClient()).setRequestManager(this);
        }
        getCurrentAuthClient().init();
    }

    /**
     * The manager is set before queuing so the request resolves this client, not the global one,
     * when it runs.
     */
    @Override
    public void addRequest(Request<?> request) {
        if (request instanceof BasicRequest) {
            ((BasicRequest) request).setRequestManager(this);
        }
        super.addRequest(request);
    }

    /**
     * Same linking for builders: an AuthRequestLike then gets its request client and Handler
     * through this instance.
     */
    @Override
    public void addRequest(RequestLike requestLike) {
        if (requestLike instanceof AuthRequestLike) {
            ((AuthRequestLike) requestLike).setRequestManager(this);
        }
        super.addRequest(requestLike);
    }

    /**
     * Reads the flag from the factory's current auth client each time it is called.
     */
    public boolean isAuthTokenEnable() {
        return authClient().isAuthTokenEnable();
    }

    private AuthClientBase getCurrentAuthClient() {
        return mClientFactory.getAuthClient();
    }

    @Override
    public Handler getHandler() {
        return getCurrentAuthClient().getHandler();
    }

    @Override
    public AbsAuthClient authClient() {
        return getCurrentAuthClient();
    }

    @Override
    public AbsApiResolveClient apiResolveClient() {
        return mClientFactory.getResolveManager();
    }

    /**
     * The resolve manager itself serves as the custom URL provider.
     */
    @Override
    public IAppCustomUrl getAppCustomUrlProvider() {
        return resolveManager();
    }

    @Override
    public ApiUriResolver getApiUriResolver() {
        return resolveManager().getApiUriResolver();
    }

    /**
     * A null request is returned as null without touching the auth client. Otherwise headers are
     * added to the same object, which is then returned.
     */
    @Override
    public Request<?> prepareAuthHeadersForRequest(Request<?> request) {
        if (request != null) {
            getCurrentAuthClient().prepareAuthHeadersForRequest(request);
        }
        return request;
    }

    private ApiResolveClientBase resolveManager() {
        return mClientFactory.getResolveManager();
    }
}
