/*
 * Fills request header maps for two server protocol flavours, VB and TP. Both start from a cached
 * set of fixed app and device fields. They then add device, IP and language headers, auth headers
 * from the auth client when it has tokens enabled, user session headers and region headers, and a
 * later put overrides an earlier one for the same key. Subclasses supply the region, user and auth
 * sources, any of which may be null. Settings, custom options and package info default to
 * PackageOptions but can be overridden.
 */
package com.xl.basic.network.thunderserver.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.xl.basic.appcustom.base.AppCustomOptions;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.network.PackageOptions;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.auth.internal.AuthClientBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasicProtocolHeaders implements XLRequestHeaders {

    /**
     * Holds the fixed headers once they are built; an empty map means they are not built yet.
     */
    private final Map<String, String> mImmutableBasicInfo = new ConcurrentHashMap<>(16);

    protected abstract RegionInfoHeaders getRegionInfo();

    protected abstract UserInfoHeaders getUserInfo();

    protected abstract AuthClientBase getAuthClient();

    public Map<String, String> getImmutableBasicInfo() {
        // Callers get a read-only view, so the cache can only change through this method.
        if (!mImmutableBasicInfo.isEmpty()) {
            return Collections.unmodifiableMap(mImmutableBasicInfo);
        }
        // Values are gathered in a plain HashMap and copied in afterwards; ConcurrentHashMap
        // rejects null values, so every getter here must return non-null.
        Map<String, String> immutableBasicInfo = new HashMap<>(16);
        immutableBasicInfo.put("Product-Id", getClientSettings().getProductId());
        immutableBasicInfo.put("Channel", getAppPackageInfo().getChannelId());
        immutableBasicInfo.put("Version-Code", String.valueOf(getAppPackageInfo().getVersionCode()));
        immutableBasicInfo.put("Version-Name", getAppPackageInfo().getVersionName());
        immutableBasicInfo.put("App-Type", "android");
        immutableBasicInfo.put("Account-Id", String.valueOf(getAppCustomOptions().getAccountAppId()));
        immutableBasicInfo.put("App-Core-Id", String.valueOf(getAppPackageInfo().getAppCoreId()));
        immutableBasicInfo.put("Mobile-Type", "android");
        immutableBasicInfo.put("Platform-Version", Build.VERSION.RELEASE);
        immutableBasicInfo.put("Phone-Brand", Build.BRAND);
        immutableBasicInfo.put("Phone-Model", Build.MODEL);
        mImmutableBasicInfo.putAll(immutableBasicInfo);
        return Collections.unmodifiableMap(mImmutableBasicInfo);
    }

    /**
     * VB flavour: it adds IMEI and Peer-Id, and writes Session-Id and User-Id whenever user info
     * exists, even when those values are empty.
     */
    public void appendHeadersOfProtocolVB(HashMap<String, String> headers) {
        headers.putAll(getImmutableBasicInfo());
        headers.put("IMEI", getAppPackageInfo().getImei());
        headers.put("Peer-Id", getAppPackageInfo().getHubbleDeviceId());
        headers.put("Device-Id", getClientSettings().getDeviceId());
        headers.put("Client-Ip", NetworkHelper.getLocalIPAddress(XLApplicationBase.getApplicationContext()));
        headers.put("Accept-Language", "en-US");
        headers.put("Content-Language", "en-US");

        // Auth headers go in after the fixed ones, so any matching key they write replaces the
        // earlier value.
        if (getAuthClient() != null && getAuthClient().isAuthTokenEnable()) {
            getAuthClient().putAuthHeaders(headers);
        }

        UserInfoHeaders userInfoHeaders = getUserInfo();
        if (userInfoHeaders != null) {
            headers.put("Session-Id", userInfoHeaders.getLoginToken());
            headers.put("User-Id", userInfoHeaders.getUserId());
        }

        // Region info supplies Country-Code, and Device-Language is added only when the language
        // code is non-empty.
        RegionInfoHeaders regionInfoHeaders = getRegionInfo();
        if (regionInfoHeaders != null) {
            headers.put("Country-Code", regionInfoHeaders.getPackageRegionCode());
            String packageLanguageCode = regionInfoHeaders.getPackageLanguageCode();
            if (!TextUtils.isEmpty(packageLanguageCode)) {
                headers.put("Device-Language", packageLanguageCode);
            }
        } else {
            // Without region info, the package's own region code is used and no Device-Language
            // header is written.
            headers.put("Country-Code", getAppPackageInfo().getPackageRegionCode());
        }
    }

    protected ClientInitSettings getClientSettings() {
        return PackageOptions.defaultClientSettings();
    }

    protected AppCustomOptions getAppCustomOptions() {
        return PackageOptions.getAppCustomOptions();
    }

    protected IAppPackageInfo getAppPackageInfo() {
        return PackageOptions.getAppPackageInfo();
    }

    /**
     * TP flavour: it sends the Hubble device id under Device-Id-Hubble instead of Peer-Id and
     * writes no IMEI.
     */
    public void appendHeadersOfProtocolTP(HashMap<String, String> headers) {
        headers.putAll(getImmutableBasicInfo());
        headers.put("Device-Id", getClientSettings().getDeviceId());
        headers.put("Device-Id-Hubble", getAppPackageInfo().getHubbleDeviceId());
        headers.put("Client-Ip", NetworkHelper.getLocalIPAddress(XLApplicationBase.getApplicationContext()));
        headers.put("Accept-Language", "en-US");
        headers.put("Content-Language", "en-US");

        if (getAuthClient() != null && getAuthClient().isAuthTokenEnable()) {
            getAuthClient().putAuthHeaders(headers);
        }

        UserInfoHeaders userInfoHeaders = getUserInfo();
        // Unlike VB, user headers are written only for a non-empty user id, so a user with no id
        // sends no Session-Id.
        if ((userInfoHeaders != null) && !TextUtils.isEmpty(userInfoHeaders.getUserId())) {
            headers.put("User-Id", userInfoHeaders.getUserId());
            headers.put("Session-Id", userInfoHeaders.getLoginToken());
        }

        RegionInfoHeaders regionInfoHeaders = getRegionInfo();
        if (regionInfoHeaders != null) {
            headers.put("Country-Code", regionInfoHeaders.getPackageRegionCode());
            String packageLanguageCode = regionInfoHeaders.getPackageLanguageCode();
            if (!TextUtils.isEmpty(packageLanguageCode)) {
                headers.put("Device-Language", packageLanguageCode);
            }
        } else {
            headers.put("Country-Code", getAppPackageInfo().getPackageRegionCode());
        }
    }

}
