/*
 * Host environment behind the core module's default implementation, kept as one lazily created
 * instance through a holder class. It reports the app language from LanguageUtils and enables web
 * content debugging only when the running app is marked debuggable.
 */
package com.dallerel.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dallerel.android.core.util.LanguageUtils;
import com.xl.basic.coreutils.application.XLApplicationBase;

class AppHostEnvImpl implements IAppHostEnv {

    public static AppHostEnvImpl getInstance() {
        return InstanceHolder.sInstance;
    }

    static class InstanceHolder {
        static final AppHostEnvImpl sInstance = new AppHostEnvImpl();
    }

    @Override
    public String getAppLanguageCode () {
        return LanguageUtils.getAppLanguageCode();
    }

    @Override
    public boolean isWebContentsDebuggingEnabled() {
        Context ctx = XLApplicationBase.getContext();
        // Non-zero only when the application's manifest sets the debuggable flag.
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
