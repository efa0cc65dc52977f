/*
 * Package-private bridge that forwards ThunderNetworkClient's initialization, device id setup and
 * client lookup to TPNetworkClientImpl.
 */
package com.xl.basic.network;

import android.content.Context;

import com.xl.basic.network.auth.api.HeadersProvider;
import com.xl.basic.network.internal.InternalSettings;
import com.xl.basic.network.internal.TPNetworkClientImpl;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

class NetworkClientImpl {

    public static void initFor(Context applicationContext, HeadersProvider headersProvider) {
        TPNetworkClientImpl.initFor(applicationContext, headersProvider);
    }

    public static void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        // The same provider goes to both InternalSettings and TPNetworkClientImpl, so both holders
        // stay in sync.
        InternalSettings.getInstance()
                .setDeviceIdProvider(deviceIdProvider);

        TPNetworkClientImpl.setDeviceIdProvider(deviceIdProvider);
    }

    static ClientRequestManager getClient() {
        return TPNetworkClientImpl.getClient();
    }
}
