package com.xl.basic.network;

import android.content.Context;

import com.android.volley.Request;
import com.xl.basic.network.auth.api.AuthInfo;
import com.xl.basic.network.auth.api.HeadersProvider;
import com.xl.basic.network.internal.TPNetworkClientImpl;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;
import com.xl.basic.network.thunderserver.request.RequestLike;

/**
 * web interfaces manager
 */

public class ThunderNetworkClient {

    /**
     * The external headers must be set before initFor so the default provider reads them from the
     * first request on.
     */
    public static void init(Context applicationContext, RequestHeaders externalRequestHeaders) {
        ProtocolHeadersProvider.setExternalRequestHeaders(externalRequestHeaders);
        initFor(applicationContext, ProtocolHeadersProvider.getDefault());
    }

    public static void initFor(Context applicationContext, HeadersProvider headersProvider) {
        NetworkClientImpl.initFor(applicationContext, headersProvider);
    }

    public static void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        NetworkClientImpl.setDeviceIdProvider(deviceIdProvider);
    }

    /** @return default client */
    public static ClientRequestManager getClient() {
        return NetworkClientImpl.getClient();
    }

    /** @return client for appCoreId.
     * @param appCoreId  appCoreId of specified package; or empty to get the default */
    public static ClientRequestManager getClientOf(String appCoreId) {
        // Only "teenpatti" is matched; any other id, empty or null included, falls back to the
        // default client.
        if ("teenpatti".equals(appCoreId)) {
            return TPNetworkClientImpl.getClient();
        }
        return getClient();
    }

    public static void refreshAuthToken(boolean waiting, boolean force) {
        // waiting and force are passed through unchanged to the auth client.
        getClient().authClient().refreshAuthToken(waiting, force);
    }

    /** refresh api resolve config immediately  */
    public static void refreshApiResolveConfig() {
        getClient().refreshApiResolveConfig();
    }

    /** refresh the authinfo of the client by the updated AuthInfo
     * @param info the updated AuthInfo */
    public static void updateAuthInfo(AuthInfo info) {
        getClient().authClient().updateAuthInfo(info);
    }

    /** @return status of the token of the related client */
    public static boolean isAuthTokenEnable() {
        return getClient().authClient().isAuthTokenEnable();
    }

    /** This is a chain from ThunderNetworkClient to RequestHeaders, the following default {@link RequestHeaders} by current package, can be customized when initializing the client. {@link ThunderNetworkClient#init(Context, RequestHeaders)} */
    public static RequestHeaders requestHeaders() {
        // Never null, since the built-in defaults fill in when none were given.
        return ProtocolHeadersProvider.externalHeaders();
    }

    /** add the request to the default client */
    public static void add(Request<?> req) {
        getClient().addRequest(req);
    }

    /** add the request to the default client */
    public static void add(RequestLike req) {
        getClient().addRequest(req);
    }
}
