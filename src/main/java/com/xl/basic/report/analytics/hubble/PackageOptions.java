/*
 * Exposes the account and Hubble settings and the channel info that HubbleReportImpl needs to set
 * up its agent. The constants are read from AppCustomBase once, when the class is first
 * initialized, and the methods look up the package info on every call.
 */
package com.xl.basic.report.analytics.hubble;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;

public class PackageOptions {

    /* 账号id */
    public static final int XL_ACCOUNT_APP_ID = AppCustomBase.getAppCustomOptions().getAccountAppId();
    /* 账号key */
    public static final String XL_ACCOUNT_APP_KEY = AppCustomBase.getAppCustomOptions().getAccountAppKey();

    /* hubble 应用id */
    public static final String HUBBLE_APP_ID = AppCustomBase.getAppCustomOptions().getHubbleAppId();

    /* hubble 密钥 */
    public static final String HUBBLE_SECRET_KEY = AppCustomBase.getAppCustomOptions().getHubbleSecretKey();
    /* hubble 域名 */
    public static final String HUBBLE_DOMAIN = AppCustomBase.getAppCustomOptions().getHubbleDomain();


    public static String getChannelId() {
        return getAppPackageInfo().getChannelId();
    }

    public static String getChannelName() {
        return getAppPackageInfo().getChannelName();
    }

    /**
     * Each call asks AppCustomBase again instead of caching the result, so getChannelId and
     * getChannelName reflect its current package info.
     */
    public static IAppPackageInfo getAppPackageInfo() {
        return AppCustomBase.getAppPackageInfo();
    }

}
