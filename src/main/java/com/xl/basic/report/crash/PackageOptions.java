/*
 * Reads crash-reporting settings and channel details from the app customization layer for use in
 * this package.
 */
package com.xl.basic.report.crash;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;

class PackageOptions {
    /**
     * Both keys are read once, when this class is first initialized, so later changes to the
     * options are not seen.
     */
    final static String BUGLY_APP_ID = AppCustomBase.getAppCustomOptions().getBuglyAppId();
    final static String APPSFLYER_KEY = AppCustomBase.getAppCustomOptions().getAppsflyerKey();

    /**
     * The channel values are looked up again from the package info on each call.
     */
    static String getChannelId() {
        return getAppPackageInfo().getChannelId();
    }

    static String getChannelName() {
        return getAppPackageInfo().getChannelName();
    }

    static IAppPackageInfo getAppPackageInfo() {
        return AppCustomBase.getAppPackageInfo();
    }
}
