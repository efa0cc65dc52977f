/*
 * Re-declares the auth API's device id provider inside the network package.
 */
package com.xl.basic.network;

public interface DeviceIdProvider extends com.xl.basic.network.auth.api.DeviceIdProvider {

    @Override
    String getDeviceId();
}
