/*
 * Android application entry point that sets up shared libraries in every process and the full app
 * stack only in the main process. attachBaseContext runs first and passes a language-adjusted
 * context to XLBasicLibrary. onCreate then starts the base holder, basic library, Leo SDK and
 * logger. When the process name matches the main package, it also starts crash reporting, activity
 * tracking, data, routing, reporting, sharing and payment. getCurrentActivity and killMyself both
 * use the one static lifecycle callback object.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.dallerel.android.app.AppLifecycleCallbacks;
import com.dallerel.android.app.XLAppModuleRouterImpl;
import com.dallerel.android.app.iplimit.IPLimitUtils;
import com.dallerel.android.core.util.LanguageUtils;
import com.dallerel.android.data.runtime.AppDataManager;
import com.dallerel.android.pay.BigFunUtil;
import com.dallerel.android.report.AppReporter;
import com.dallerel.android.util.AppUtil;
import com.dallerel.android.xlbasic.XLBasicLibrary;
import com.dallerel.leosdk.LeoSdkWrap;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.report.crash.ThunderCrash;
import com.xl.basic.share.teenpatti.ShareHelper;

import one.library.framework.FrameworkLibs;
import one.library.logger.Logger;
import one.library.logger.RxLogger;

public class AppApplication extends MultiDexApplication {

    /**
     * Registered in onCreate only in the main process, so its activity tracking covers
     * main-process activities only.
     */
    private static AppLifecycleCallbacks sAppLifecycleCallbacks = new AppLifecycleCallbacks();
    public static boolean sIPLimited = false;

    public static Activity getCurrentActivity() {
        return sAppLifecycleCallbacks.getCurrentActivity();
    }

    /**
     * Tears down in order: close the IP-limit dialog, finish every tracked activity, reset the
     * IP-limit state, then kill the current process.
     */
    public static void killMyself() {
        XLLog.d(IPLimitUtils.TAG, "killMyself");
        IPLimitUtils.exitDialogIfNecessary();
        sAppLifecycleCallbacks.finishAllActivity();
        IPLimitUtils.reset();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Fetched when the object is constructed, which precedes attachBaseContext and onCreate, so it
     * runs before XLApplicationBase.init.
     */
    private final XLApplicationBase mApplicationBaseHolder = XLApplicationBase.getInstance();

    @Override
    public void onCreate() {
        XLApplicationBase.init(this); //must calls first

        XLBasicLibrary.configLogOff();

        super.onCreate();

        LeoSdkWrap.initSDK(this, false);

        String processName = AppUtil.INSTANCE.getCurrentProcessName();
        String channelId = XLBasicLibrary.getChannelId();
        // Any other process name gets only the base libraries and logger; the block below is
        // skipped for it.
        boolean isMainProcess = "com.go.teenpatti.win".equals(processName);//判断在哪个进程
        XLBasicLibrary.onApplicationCreate(this, isMainProcess);
        XLLog.i("Application", "App Init On Channel: " + channelId + " (processName: " + processName + ") ");

        initLogger();

        if (processName.equals("com.go.teenpatti.win")) {
            ThunderCrash.initCrashReport(this, false);
            registerActivityLifecycleCallbacks(sAppLifecycleCallbacks);

            FrameworkLibs.init(this);
            AppDataManager.INSTANCE.init(this);

            initARouter();
            XLAppModuleRouterImpl.init();

            AppReporter.onApplicationCreate(this);

            ShareHelper.getInstance();
            BigFunUtil.INSTANCE.init(this, false);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // XLBasicLibrary receives the context wrapped for the chosen language, while the
        // superclass is attached to the unwrapped base.
        XLBasicLibrary.onAttachBaseContext(LanguageUtils.INSTANCE.attachBaseContext(base));
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.INSTANCE.updateConfiguration(this);
    }

    private void initARouter() {
    }

    private void initLogger() {
        Logger.init(new RxLogger.RxLoggerBuilder()
                .setApplication(this)
                .setDeveloperVersion(false)
                .setProcessName(AppUtil.INSTANCE.getCurrentProcessName())
                .setLogName("AppLogger")
                .build());

        Logger.info("initLogger....");
    }
}
