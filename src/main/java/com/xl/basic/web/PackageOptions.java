/*
 * Static accessors that forward to AppCustomBase for product options, URLs and package info, and
 * to ThunderNetworkClient for the shared request client.
 */
package com.xl.basic.web;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

public class PackageOptions {
    //组内版本编号
    public static final String XL_PRODUCT_FLAVOR_VERSION = AppCustomBase.getAppCustomOptions().getProductFlavorVersion();
    public static final String XL_PRODUCT_WEB_VIEW_UA_NAME = AppCustomBase.getAppCustomOptions().getProductWebViewUaName();

    public static String getChannelId() {
        return getAppPackageInfo().getChannelId();
    }

    public static String getProductId() {
        return AppCustomBase.getAppCustomOptions().getProductId();
    }

    public static IAppPackageInfo getAppPackageInfo() {
        return AppCustomBase.getAppPackageInfo();
    }

    public static String getProductApiBaseUrl() {
        return AppCustomBase.getAppCustomUrl().getProductApiBaseUrl();
    }

    public static String getDisplayLanguage() {
        // The display language is the package's language code, not the device locale.
        return getAppPackageInfo().getPackageLanguageCode();
    }

    public static ClientRequestManager getClient() {
        return ThunderNetworkClient.getClient();
    }

}
