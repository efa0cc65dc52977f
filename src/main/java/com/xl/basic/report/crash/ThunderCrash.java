/*
 * Entry point that sends crash setup and caught exceptions to both back ends. Setup runs Bugly
 * first and guards it against any Throwable, so its failure cannot stop Firebase from being set
 * up. Posting goes to Firebase first and then to Bugly.
 */
package com.xl.basic.report.crash;

import android.content.Context;

public class ThunderCrash {
    public static void initCrashReport(Context context, boolean debug) {
        try {
            TXCrashImpl.getInstance().initCrashKit(context, debug);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        FirebaseCrashImpl.getInstance().initCrashKit(context, debug);
    }

    public static void postCatchedException(Throwable t) {
        FirebaseCrashImpl.getInstance().postCatchedException(t);
        TXCrashImpl.getInstance().postCatchedException(t);
    }
}
