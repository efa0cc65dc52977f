package com.xl.basic.report.analytics;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;

/**
 * Package info for the report components; read on every call.
 */
public class PackageOptions {
    public static IAppPackageInfo getAppPackageInfo() {
        return AppCustomBase.getAppPackageInfo();
    }
}
