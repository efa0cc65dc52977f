package com.dallerel.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xl.basic.report.analytics.HubbleEventBuilder;
import com.xl.basic.report.analytics.ThunderReport;

import org.cocos2dx.lua.AppApplication;

/**
 * App-level reports: start-up, activity lifecycle and the time the app spends in the foreground.
 */
public class AppReporter {

    private static final String EVENT_ID_APP = "teenpatti_app";

    private static final String PREFS_NAME = "app_reporter";
    private static final String KEY_FOREGROUND_START = "foreground_start_time";
    private static final String KEY_FOREGROUND_END = "foreground_end_time";

    /**
     * Wall-clock time the app last came to the foreground; 0 while in the background.
     */
    private static volatile long sForegroundStartTime = 0;

    /**
     * Reports a foreground span that the last process saved before it was killed, then the GAID.
     */
    public static void onApplicationCreate(AppApplication application) {
        // Reports the span that saveForegroundEndTime left in preferences during the previous
        // process.
        reportSavedForegroundTime(application);
        PhoneReporter.tryReportGaid(application);
    }

    public static void onResumeActivity(Activity activity) {
        ThunderReport.onResumeActivity(activity);
    }

    public static void onPauseActivity(Activity activity) {
        ThunderReport.onPauseActivity(activity);
    }

    public static void onAppForeground() {
        // A second foreground call without a background call in between replaces the start, and
        // the earlier span is not reported.
        sForegroundStartTime = System.currentTimeMillis();
    }

    public static void onAppBackground() {
        long start = sForegroundStartTime;
        // The span is cleared once read, so it is reported once. A background call with no
        // recorded start reports nothing.
        sForegroundStartTime = 0;
        if (start > 0) {
            reportForegroundTime(start, System.currentTimeMillis());
        }
    }

    /**
     * The process is about to end while in the foreground, so no background call will come: the
     * span is saved (with commit, the process dies right after) and reported on the next start.
     */
    public static void saveForegroundEndTime(Context context) {
        long start = sForegroundStartTime;
        if (start <= 0) {
            return;
        }
        // Cleared so that a background call after saving does not report the span a second time.
        sForegroundStartTime = 0;
        getPreferences(context).edit()
                .putLong(KEY_FOREGROUND_START, start)
                .putLong(KEY_FOREGROUND_END, System.currentTimeMillis())
                .commit();
    }

    /**
     * startupType: -1 a plain launch, otherwise the type the launch intent carried (2 a deep link
     * without a type).
     */
    public static void reportAppStartUp(int startupType) {
        CommonReporter.doReportToAll(HubbleEventBuilder.build(EVENT_ID_APP, "app_startup")
                .add("startup_type", startupType));
    }

    private static void reportSavedForegroundTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Missing keys read as 0, and a start of 0 means nothing was saved.
        long start = preferences.getLong(KEY_FOREGROUND_START, 0);
        long end = preferences.getLong(KEY_FOREGROUND_END, 0);
        if (start <= 0) {
            return;
        }
        // The keys are removed before reporting, so a saved span is reported at most once.
        preferences.edit().remove(KEY_FOREGROUND_START).remove(KEY_FOREGROUND_END).apply();
        reportForegroundTime(start, end);
    }

    private static void reportForegroundTime(long start, long end) {
        // The duration is wall-clock ms, for example start 1000 and end 61000 give 60000. A clock
        // change during the span shows up in it.
        CommonReporter.doReportToAll(HubbleEventBuilder.build(EVENT_ID_APP, "app_foreground_time")
                .add("start_time", start)
                .add("duration", end - start));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
