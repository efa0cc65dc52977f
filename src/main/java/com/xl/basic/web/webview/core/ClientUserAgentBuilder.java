/*
 * Builds the client segment added to a WebView user agent: a product token followed by
 * parenthesized key/value details. builderForWebView fills in app, channel, device, region,
 * language and version entries from PackageOptions. build passes the name and the entries to
 * UserAgentPart.Builder and returns its string.
 */
package com.xl.basic.web.webview.core;

import android.text.TextUtils;

import com.xl.basic.web.PackageOptions;
import com.xl.basic.web.util.UserAgentPart;

import java.util.ArrayList;
import java.util.List;

public class ClientUserAgentBuilder {
    private String mName, mProductInfo;
    private List<UserAgentPart.Part> mParams;

    private ClientUserAgentBuilder(String name) {
        mParams = new ArrayList<>();
        name(name);
    }

    public static ClientUserAgentBuilder builderForWebView(String name) {
        ClientUserAgentBuilder builder = new ClientUserAgentBuilder(name);
        // The leading space stays in the product string, so the built text starts with a space.
        builder.basicInfo(" " + PackageOptions.XL_PRODUCT_WEB_VIEW_UA_NAME + "/" +
                PackageOptions.getAppPackageInfo().getVersionCode());
        builder.append("appFlavor", PackageOptions.XL_PRODUCT_FLAVOR_VERSION);
        builder.append("channel", PackageOptions.getChannelId());
        builder.append("productId", PackageOptions.getProductId());
        builder.appendDeviceId(PackageOptions.getAppPackageInfo().getHubbleDeviceId());
        builder.append("region", PackageOptions.getAppPackageInfo().getAppCoreRegion());
        // With no separator here, the next entry follows language/x after only a space:
        // language/en VersionName/1.0.
        builder.append("language", PackageOptions.getDisplayLanguage(), false);
        builder.append("VersionName", PackageOptions.getAppPackageInfo().getVersionName());
        return builder;
    }

    public ClientUserAgentBuilder basicInfo(String info) {
        mProductInfo = info;
        return this;
    }

    public ClientUserAgentBuilder name(String name) {
        mName = name;
        return this;
    }

    public ClientUserAgentBuilder append(String key, String value) {
        return append(key, value, true);
    }

    public ClientUserAgentBuilder append(String key, String value, boolean addSpace) {
        // The separator is written only if another non-empty entry follows; a null value still
        // makes a non-empty entry such as key/null.
        final String separator = addSpace ? ";" : null;
        final UserAgentPart.Part part = new UserAgentPart.Part(key + "/" + value, separator);
        mParams.add(part);
        return this;
    }


    public ClientUserAgentBuilder appendParam(String param, String value) {
        // Here the second argument is the separator, not a value paired with param.
        UserAgentPart.Part part = new UserAgentPart.Part(param, value);
        mParams.add(part);
        return this;
    }

    public ClientUserAgentBuilder appendDeviceId(String deviceId) {
        // One id yields two entries: its last four characters, and, for ids over ten characters,
        // the first five joined to the last five. For abcdefghijkl these are ijkl and abcdehijkl;
        // shorter, null or empty ids pass through unchanged.
        String deviceIdTail = deviceId;
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() > 4) {
            deviceIdTail = deviceId.substring(deviceId.length() - 4);
        }

        String devId = deviceId;
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() > 10) {
            devId = deviceId.substring(0, 5) + deviceId.substring(deviceId.length() - 5);
        }
        // The first entry has no separator, so the two entries are joined by a space only.
        return append("ZGV2aWNlX2l", deviceIdTail, false).append("ZGV2aWNlX22", devId);
    }

    public String build() {
        // The name goes first among the details, with a semicolon after it; a null or empty name
        // is skipped.
        UserAgentPart.Builder builder = new UserAgentPart.Builder()
                .product(mProductInfo)
                .add(mName, ";")
                .addAll(mParams);
        return builder.build().toString();
    }

}
