/*
 * Supplies the teenpatti flavour of the app-customisation entry point: package info and option
 * values come from two shared static instances created with the class, while the URL provider is
 * fetched from AppCustomUrlImpl on each call.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import com.xl.basic.appcustom.base.AppCustomOptions;
import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.appcustom.base.IAppPackageInfo;

public class AppCustomBaseTP implements IAppCustomBase {
    static AppPackageInfoImpl sAppPackageInfo = new AppPackageInfoImpl();
    static AppCustomOptionsImpl sAppCustomOptions = new AppCustomOptionsImpl();

    public AppCustomBaseTP() {

    }

    @Override
    public IAppPackageInfo getAppPackageInfo() {
        return sAppPackageInfo;
    }

    @Override
    public AppCustomOptions getAppCustomOptions() {
        return sAppCustomOptions;
    }

    @Override
    public IAppCustomUrl getAppCustomUrl() {
        return AppCustomUrlImpl.getImpl();
    }
}
