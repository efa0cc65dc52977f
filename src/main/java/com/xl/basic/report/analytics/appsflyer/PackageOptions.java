/*
 * Exposes the AppsFlyer key from the app custom options, read once at class initialization.
 */
package com.xl.basic.report.analytics.appsflyer;

import com.xl.basic.appcustom.base.AppCustomBase;

public class PackageOptions extends com.xl.basic.report.analytics.PackageOptions {
    public static final String APPSFLYER_KEY = AppCustomBase.getAppCustomOptions().getAppsflyerKey();
}
