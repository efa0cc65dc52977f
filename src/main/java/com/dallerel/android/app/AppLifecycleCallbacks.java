/*
 * Tracks the app's activities through Android's activity lifecycle callbacks. Each created
 * activity that is not blacklisted is kept by weak reference in a static map and handed to
 * ActivityHolder, and the most recently resumed one is remembered as the current activity. Resume
 * and stop events go to the AppStatusObserver singleton, which derives foreground and background
 * transitions, while resume and pause are also reported to AppReporter once reporting is
 * initialised. finishAllActivity walks the static map to finish every live activity and then
 * empties it.
 */
package com.dallerel.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dallerel.android.app.iplimit.IPLimitUtils;
import com.dallerel.android.core.util.LanguageUtils;
import com.dallerel.android.report.AppReporter;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.report.analytics.ThunderReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import one.library.basektx.utils.ActivityHolder;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = AppLifecycleCallbacks.class.getSimpleName();

    /**
     * Keyed by Activity.hashCode() and static, so it is shared by every instance of this callback;
     * weak values do not keep an activity alive.
     */
    private static HashMap<Integer, WeakReference<Activity>> sActivities = new HashMap<>();
    /**
     * Set only in onActivityResumed and not cleared on pause, so it can point at a paused activity
     * until another one resumes or the activity is collected.
     */
    private static WeakReference<Activity> sCurrentActivity;

    // App status
    private AppStatusObserver mAppStatusChgObserver = AppStatusObserver.getInstance();

    /**
     * Matched by exact class in isInBlackList, so a subclass of a listed class is not treated as
     * blacklisted.
     */
    private ArrayList<Class<? extends Activity>> mActivityBlackList = new ArrayList<>();

    /**
     * return true if the activity is include black list
     */
    private boolean isInBlackList(Activity a) {
        if (a == null) {
            return false;
        }
        return mActivityBlackList.contains(a.getClass());
    }

    public Activity getCurrentActivity() {
        // Returns null both before any activity has resumed and after the referenced activity has
        // been garbage collected.
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }

    public void finishAllActivity() {
        // Entries whose weak reference is missing or already cleared are skipped; finish() only
        // asks for destruction, so the map is emptied once after the loop rather than entry by
        // entry.
        for (int key : sActivities.keySet()) {
            if (sActivities.get(key) == null || sActivities.get(key).get() == null) {
                continue;
            }
            Activity a = sActivities.get(key).get();
            // Activities already finishing or destroyed are left alone so finish() is not
            // requested twice.
            if (!AndroidUtil.isActivityFinishingOrDestroyed(a)) {
                XLLog.d(IPLimitUtils.TAG, "killMyself activity " + a.getClass().getSimpleName());
                a.finish();
            }
        }
        sActivities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        XLLog.i(TAG, "onActivityCreated:" + activity);
        // Runs before the blacklist check, so blacklisted activities still get the language
        // configuration applied.
        LanguageUtils.INSTANCE.updateConfiguration(activity);

        if (isInBlackList(activity)) {
            return;
        }

        WeakReference<Activity> reference = new WeakReference<>(activity);
        // Uses the same hashCode key that onActivityDestroyed removes.
        sActivities.put(activity.hashCode(), reference);
        ActivityHolder.Companion.getInstance().addActivity(activity);
    }

    @Override public void onActivityStarted(Activity activity) {

        XLLog.i(TAG, "onActivityStarted:" + activity);
    }

    @Override public void onActivityResumed(Activity activity) {

        XLLog.i(TAG, "onActivityResumed:" + activity);

        if (isInBlackList(activity)) {
            return;
        }

        // Only non-blacklisted activities become current; a blacklisted activity resuming leaves
        // the previous one as current.
        sCurrentActivity = new WeakReference<>(activity);

        // The observer compares this activity's hashCode with the last resumed one to decide
        // whether the app has come to the foreground.
        mAppStatusChgObserver.onActivityLifecycleEvent(activity, AppStatusObserver.EVENT_ON_ACTIVITY_RESUMED);

        // Resumes that happen before reporting is initialised are not recorded.
        if (ThunderReport.isInited()) {
            AppReporter.onResumeActivity(activity);
        }
    }

    @Override public void onActivityPaused(Activity activity) {

        XLLog.i(TAG, "onActivityPaused:" + activity);

        if (isInBlackList(activity)) {
            return;
        }

        if (ThunderReport.isInited()) {
            AppReporter.onPauseActivity(activity);
        }
    }

    @Override public void onActivityStopped(Activity activity) {

        XLLog.i(TAG, "onActivityStopped:" + activity);

        if (isInBlackList(activity)) {
            return;
        }

        // Only stops are forwarded, not pauses; the observer treats the stop of the last resumed
        // activity as the move to background.
        mAppStatusChgObserver.onActivityLifecycleEvent(activity, AppStatusObserver.EVENT_ON_ACTIVITY_STOPPED);
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {

        XLLog.i(TAG, "onActivityDestroyed:" + activity);

        // Runs before the blacklist check, although blacklisted activities were never added to
        // ActivityHolder in onActivityCreated.
        ActivityHolder.Companion.getInstance().removeActivity(activity);

        if (isInBlackList(activity)) {
            return;
        }

        sActivities.remove(activity.hashCode());
    }
}
