/*
 * Static facade over the shared ThunderAnalytics obtained through ThunderReportImpl, so callers
 * never hold an instance. Reporting, lifecycle, flush and special-parameter calls run init() first
 * when the instance is uninitialized, then delegate. Device id lookup, crash posting and
 * third-party events go to ThunderReportImpl instead.
 */
package com.xl.basic.report.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class ThunderReport {
    protected static final String TAG = "ThunderReport";

    public static void setDebugMode(boolean debugMode) {
        analytics().setDebugMode(debugMode);
    }

    public static String getHubbleDeviceId(Context context) {
        return ThunderReportImpl.getHubbleDeviceId(context);
    }

    public static boolean isValidDeviceId(String cuid) {
        // Returns false for null or empty ids and for the fixed zero string; for example "abc" is
        // valid.
        return !TextUtils.isEmpty(cuid) && !"00000000000000000000000000000000".equals(cuid);
    }

    public static void registerReportComponents(ReportComponent component) {
        analytics().registerReportComponents(component);
    }

    public static void registerReportModule(ReportModule module) {
        analytics().registerReportModule(module);
    }

    /**
     * Synchronized on the class as well as the instance lock in ThunderAnalytics.init, and the
     * shouldInit check makes repeat calls return at once.
     */
    public synchronized static void init() {
        if (!shouldInit()) {
            return;
        }

        analytics().init();
    }

    public static void reportEventToAll(StatEvent event) {
        reportEventToHubble(event);
        // Each branch runs its own init check, and the Kibana branch adds common parameters before
        // sending.
        reportEventToKibana(event);
    }

    public static void reportEventToHubble(StatEvent event) {
        if (shouldInit()) {
            init();
        }

        analytics().reportEventToHubble(event);
    }

    public static void reportEventToKibana(StatEvent event) {
        // Unlike ThunderAnalytics.reportEventToKibana, this path initializes before forwarding.
        if (shouldInit()) {
            init();
        }

        analytics().reportEventToKibana(event);
    }

    public static void appendCommonParams(StatEvent event) {
        analytics().appendCommonParams(event);
    }

    public static void reportEventToThirdPlatform(StatEvent event) {
        if (shouldInit()) {
            init();
        }

        // Goes to the Google and Facebook reporters directly, bypassing the interceptors and the
        // component manager.
        ThunderReportImpl.reportEventToThirdPlatform(event);
    }

    public static void onResumeActivity(Context activity) {
        if (shouldInit()) {
            init();
        }

        analytics().onResumeActivity(activity);
    }

    public static void onPauseActivity(Context activity) {
        if (shouldInit()) {
            init();
        }
        analytics().onPauseActivity(activity);
    }

    /**
     * 提前触发上报
     */
    public static void flush() {
        if (shouldInit()) {
            init();
        }

        analytics().flush();
    }

    public static void setSpecialCommonParams(HashMap<String,String> commonParams) {
        if (shouldInit()) {
            init();
        }

        analytics().setSpecialCommonParams(commonParams);
    }

    /**
     * crash only
     */
    public static void postCatchedException(Throwable ex) {
        ThunderReportImpl.postCatchedException(ex);
    }

    public static boolean isInited() {
        // True once the init flag is set, which happens before the manager's onReportInit step
        // runs.
        return !shouldInit();
    }

    private static boolean shouldInit() {
        return analytics().shouldInit();
    }

    static ThunderAnalytics analytics() {
        return ThunderReportImpl.analytics();
    }

    public static void addInterceptor(ReportInterceptor interceptor) {
        analytics().addInterceptor(interceptor);
    }

    public static void removeInterceptor(ReportInterceptor interceptor) {
        analytics().removeInterceptor(interceptor);
    }
}
