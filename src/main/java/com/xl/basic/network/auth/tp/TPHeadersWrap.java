/*
 * Fills each request's header map in this order: a cached set of app and device fields, per-call
 * device ids, the local IP, and fixed language headers. Auth headers are added only when the
 * manager's auth client is an AuthClientBase with tokens enabled. The map then goes to the parent
 * class. The cached part is built once per instance from the manager's settings.
 */
package com.xl.basic.network.auth.tp;

import android.os.Build;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.network.auth.api.HeadersBuilder;
import com.xl.basic.network.auth.api.XLHeaders;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.auth.internal.HeadersWrap;
import com.xl.basic.network.auth.internal.RequestClientBase;
import com.xl.basic.network.auth.internal.SettingsWrap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TPHeadersWrap extends HeadersWrap implements XLHeaders {

    /**
     * Filled on the first getImmutableBasicInfo call and never cleared, so later settings changes
     * do not reach these headers.
     */
    private final Map<String, String> mImmutableBasicInfo = new ConcurrentHashMap<>(16);

    public TPHeadersWrap(RequestClientBase manager) {
        super(manager);
    }

    public TPHeadersWrap(RequestClientBase manager, HeadersBuilder builder) {
        super(manager, builder);
    }

    @Override
    public Map<String, String> onAcquireRequestHeaders(Map<String, String> result) {
        final SettingsWrap settings = manager.getSettingsWrap();

        // The cached fields go in first, so a same-named key put later in this method overrides
        // them.
        result.putAll(getImmutableBasicInfo());
        result.put("Device-Id", settings.getDeviceId());
        result.put("Device-Id-TP", settings.getDeviceId());
        // 增加一个hubble deviceid
        result.put("Device-Id-Hubble", settings.getCustomBase().getAppPackageInfo().getHubbleDeviceId());

        // 补上IP头
        result.put("Client-Ip", NetworkHelper.getLocalIPAddress(XLApplicationBase.getApplicationContext()));
        result.put("Accept-Language", "en-US");
        result.put("Content-Language", "en-US");

        // authClient() re-checks the type on each call, so a null or non-AuthClientBase client
        // simply skips auth headers.
        if (authClient() != null && authClient().isAuthTokenEnable()) {
            authClient().putAuthHeaders(result);
        }

        return super.onAcquireRequestHeaders(result);
    }

    public Map<String, String> getImmutableBasicInfo() {
        // Returns a read-only view of the live map, not a copy. Threads arriving together may each
        // build the fields; putAll just overwrites the same keys.
        if (!mImmutableBasicInfo.isEmpty()) {
            return Collections.unmodifiableMap(mImmutableBasicInfo);
        }

        final SettingsWrap settings = manager.getSettingsWrap();
        final Map<String, String> result = new HashMap<>(16);
        result.put("Product-Id", settings.getProductId());
        result.put("Channel", settings.getChannelId());
        result.put("Version-Code", String.valueOf(settings.getVersionCode()));
        result.put("Version-Name", settings.getVersionName());
        result.put("App-Type", "android");
        // Numeric values are turned into strings because header values are strings.
        result.put("Account-Id", String.valueOf(settings.getCustomBase().getAppCustomOptions().getAccountAppId()));
        result.put("Mobile-Type", "android");
        result.put("Platform-Version", android.os.Build.VERSION.RELEASE);
        result.put("Phone-Brand", android.os.Build.BRAND);
        result.put("Phone-Model", android.os.Build.MODEL);

        mImmutableBasicInfo.putAll(result);

        return Collections.unmodifiableMap(mImmutableBasicInfo);
    }

    AuthClientBase authClient() {
        return manager.authClient() instanceof AuthClientBase
               ? (AuthClientBase) manager.authClient()
               : null;
    }
}
