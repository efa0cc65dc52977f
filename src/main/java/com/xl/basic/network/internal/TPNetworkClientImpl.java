/*
 * Static facade for the TP network client. It initializes Volley, attaches headers, and routes
 * device ID configuration to TPClientSettings. The client it returns is the request manager held
 * by the cached TP objects provider.
 */
package com.xl.basic.network.internal;

import android.content.Context;

import com.xl.basic.network.DeviceIdProvider;
import com.xl.basic.network.auth.api.HeadersProvider;
import com.xl.basic.network.auth.tp.TPClientSettings;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;
import com.xl.basic.network.volley.VolleyRequestManager;

public class TPNetworkClientImpl {

    public static void initFor(Context context, HeadersProvider headersProvider) {

        // Volley is set up before the client is touched, so it is ready before the client's init
        // runs.
        VolleyRequestManager.init(context);

        // The headers provider is added before init is called, and each call goes through the same
        // cached provider instance.
        getClientImpl().addHeadersProvider(headersProvider);
        getClientImpl().init();
    }

    public static void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        // This changes the provider that TPClientSettingsDefault.getDeviceId consults on every
        // call.
        TPClientSettings.defaultSettings().setDeviceIdProvider(deviceIdProvider);
    }

    public static ClientRequestManager getClient() {
        return getClientImpl();
    }

    private static ClientRequestManager getClientImpl() {
        // The first access builds the TP objects provider through ObjectsProviderImpl and reuses
        // it afterwards.
        return ObjectsProviderImpl.objectsProviderForTP().getOverseaRequestClient();
    }
}
