/*
 * Crash back end built on Bugly, used as one shared instance. Setup registers the crash reporter
 * with the configured app id, the debug flag and the channel id. Both setup and exception posting
 * swallow any Exception, so a failure in this back end stays silent.
 */
package com.xl.basic.report.crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

class TXCrashImpl implements CrashKit {

    static class InstanceHolder {
        final static TXCrashImpl sInstance = new TXCrashImpl();
    }

    public static TXCrashImpl getInstance() {
        return InstanceHolder.sInstance;
    }

    static void initBuglyCrash(Context context, boolean debug) {
        // The channel id is set on the strategy, so reports carry the app channel.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(PackageOptions.getChannelId());
        CrashReport.initCrashReport(context, PackageOptions.BUGLY_APP_ID, debug,
                strategy);
    }

    @Override
    public void initCrashKit(Context context, boolean debug) {
        // Swallowing the exception here means a failed setup looks the same as a successful one.
        try {
            initBuglyCrash(context, debug);
        } catch (Exception ex) {
            //no-op
        }
    }

    @Override
    public void postCatchedException(Throwable t) {
        try {
            CrashReport.postCatchedException(t);
        } catch (Exception ex) {
            // no-op
        }
    }
}
