/*
 * IAppModule that does nothing: every query returns false or null, and registering or
 * unregistering listeners has no effect. One shared instance is handed out by empty().
 */
package com.xl.basic.router.business.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppModuleEmptyImpl implements IAppModule {

    static AppModuleEmptyImpl sEmpty = new AppModuleEmptyImpl();

    public static AppModuleEmptyImpl empty() {
        return sEmpty;
    }

    @Override
    public void setIpLimitedFlag(boolean isIpLimited) {

    }

    @Override
    public void registerAppStatusObserver(AppStatusChangeListener listener) {

    }

    @Override
    public void unregisterAppStatusObserver(AppStatusChangeListener listener) {

    }

    /**
     * Both state queries return false, so callers cannot assume the app is in the background just
     * because it is not in the foreground.
     */
    @Override
    public boolean isAppInForeground() {
        return false;
    }

    @Override
    public boolean isAppInBackground() {
        return false;
    }

    /**
     * Both intent getters return null, so callers must handle a missing launch intent.
     */
    @Override
    public Intent getLaunchActivityIntent(Context context) {
        return null;
    }

    @Override
    public Intent getMainActivityLaunchIntent(Context context) {
        return null;
    }

    @Override
    public boolean isMainActivityFinish() {
        return false;
    }

    @Override
    public Activity getCurrentActivity() {
        return null;
    }
}
