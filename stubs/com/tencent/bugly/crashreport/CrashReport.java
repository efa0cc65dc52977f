// Stand-in for Bugly's CrashReport (com.tencent.bugly:crashreport), whose only work is sending
// crash reports to its vendor's servers, which these machines cannot reach: it sends nothing;
// caught exceptions the app posts go to the log, and no JS monitor is put into web views.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public final class CrashReport {

    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }

    public static void setJavascriptMonitor(WebView webView, boolean autoInject) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String channel) {
            return this;
        }
    }
}
