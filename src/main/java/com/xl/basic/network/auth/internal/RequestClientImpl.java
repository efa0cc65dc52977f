/*
 * Concrete request client that creates its own auth client, using the given protocol, and its own
 * API-resolution client, passing this instance to both. The base class's delegating methods reach
 * them through authClient() and apiResolveClient(). The handler and auth-header preparation come
 * from the auth client. getApiUriResolver and getAppCustomUrlProvider are both answered by the
 * resolve client.
 */
package com.xl.basic.network.auth.internal;

import android.os.Handler;

import com.android.volley.Request;
import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.network.auth.api.AbsApiResolveClient;
import com.xl.basic.network.auth.api.AbsAuthClient;
import com.xl.basic.network.auth.api.ApiUriResolver;
import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.auth.api.HeadersBuilder;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

public class RequestClientImpl extends ClientRequestManager {
    private final ApiResolveClientBase mApiResolveClientBase;
    private final AuthClientBase mAuthClientBase;
    private ApiUriResolverWrapper mApiUriResolver;

    public RequestClientImpl(ClientSettings settings, HeadersBuilder baseHeadersBuilder,
                             Class<? extends HeadersWrap> implHeadersWrap, AuthProtocol protocol,
                             IAppCustomUrl appCustomUrlProvider) {
        // The base constructor runs first, so settings and headers are already wrapped when the
        // auth and resolve clients are created.
        super(settings, baseHeadersBuilder, implHeadersWrap);
        mAuthClientBase = new AuthClientImpl(settings, protocol, this);
        mApiResolveClientBase = new ApiResolveClientImpl(settings, this);
        mApiUriResolver = new ApiUriResolverWrapper(appCustomUrlProvider);
    }

    @Override
    public AbsAuthClient authClient() {
        return mAuthClientBase;
    }

    @Override
    public AbsApiResolveClient apiResolveClient() {
        return mApiResolveClientBase;
    }

    @Override
    public Request<?> prepareAuthHeadersForRequest(Request<?> request) {
        // Headers are added to the given request in place, and that same instance is returned.
        mAuthClientBase.prepareAuthHeadersForRequest(request);
        return request;
    }

    @Override
    public Handler getHandler() {
        return mAuthClientBase.getHandler();
    }

    @Override
    public ApiUriResolver getApiUriResolver() {
        return apiResolveClient().getApiUriResolver();
    }

    @Override
    public IAppCustomUrl getAppCustomUrlProvider() {
        // The resolve client itself serves as the IAppCustomUrl provider.
        return mApiResolveClientBase;
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Resolver whose base URL comes from the given IAppCustomUrl; a null provider throws
     * NullPointerException only when getProductApiBaseUrl is called.
     */
    static class ApiUriResolverWrapper extends ApiUriResolver {
        IAppCustomUrl mAppCustomUrl;

        public ApiUriResolverWrapper(IAppCustomUrl appCustomUrl) {
            mAppCustomUrl = appCustomUrl;
        }

        @Override
        public String getProductApiBaseUrl() {
            return mAppCustomUrl.getProductApiBaseUrl();
        }
    }
}
