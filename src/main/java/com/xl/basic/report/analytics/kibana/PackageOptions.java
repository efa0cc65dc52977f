/*
 * Static accessors that look up the event-report base URL and the product API base URL in the
 * app's custom URL settings on each call.
 */
package com.xl.basic.report.analytics.kibana;

import com.xl.basic.appcustom.base.AppCustomBase;

public class PackageOptions {
    public static String getProductApiKibanaUrl(){
        return AppCustomBase.getAppCustomUrl().getProductApiKibanaUrl();
    }

    public static String getProductApiBaseUrl(){
        return AppCustomBase.getAppCustomUrl().getProductApiBaseUrl();
    }
}
