/*
 * Single-method source of a device id string.
 */
package com.xl.basic.network.auth.api;

public interface DeviceIdProvider {
    String getDeviceId();
}
