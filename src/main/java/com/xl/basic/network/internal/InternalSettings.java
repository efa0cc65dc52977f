/*
 * Process-wide holder for the device ID provider, created lazily through the nested holder class
 * on the first getInstance call. Construction also registers the instance in the application's
 * global object registry under this class as key.
 */
package com.xl.basic.network.internal;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.auth.api.DeviceIdProvider;

public class InternalSettings {

    private DeviceIdProvider sDeviceIdProvider;

    private InternalSettings() {
        // Registration happens only once, because the JVM runs the holder's static initializer a
        // single time.
        XLApplicationBase.getInstance().putGlobalObject(InternalSettings.class, this);
    }

    public static InternalSettings getInstance() {
        return InstanceHolder.sInstance;
    }

    public DeviceIdProvider getDeviceIdProvider() {
        return sDeviceIdProvider;
    }

    public void setDeviceIdProvider(DeviceIdProvider deviceIdProvider) {
        sDeviceIdProvider = deviceIdProvider;
    }

    static class InstanceHolder {

        /**
         * Class initialization is lazy and thread-safe under JVM rules, so the instance exists
         * only after getInstance is first called.
         */
        static final InternalSettings sInstance = new InternalSettings();
    }
}
