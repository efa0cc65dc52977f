/*
 * Central reporting hub that passes statistic events and activity lifecycle calls to a
 * ComponentsManager. Components are registered while it is uninitialized, and init() then runs the
 * manager's prepare, init and report-init steps once. Each reporting or lifecycle entry point runs
 * init() first if it has not happened yet. Events go through the interceptor chain before reaching
 * the manager, and the Kibana path also appends common parameters.
 */
package com.xl.basic.report.analytics;

import android.content.Context;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ThunderAnalytics {
    private static final String TAG = "ThunderReport";

    private final ComponentsManager mReportComponents;
    /**
     * Defaults to true, so verbose event and lifecycle logs are written until setDebugMode(false)
     * is called.
     */
    private boolean mDebugMode = true;

    /**
     * Volatile so the unsynchronized shouldInit() checks on other threads see the flag that is set
     * inside the synchronized init().
     */
    private volatile boolean mInited = false;

    private ArrayList<ReportInterceptor> mInterceptorList = new ArrayList<>();

    public ThunderAnalytics(ComponentsManager components) {
        mReportComponents = components;
        // Each construction replaces the instance that getInstance returns.
        setInstance(this);
    }

    private static ThunderAnalytics sInstance;

    public static ThunderAnalytics getInstance() {
        return sInstance;
    }

    protected static void setInstance(ThunderAnalytics analytics) {
        sInstance = analytics;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void registerReportComponents(ReportComponent component) {
        // Registration is ignored once init has run, so components must be added before the first
        // init or reporting call.
        if (mInited) {
            return;
        }
        mReportComponents.add(component);
    }

    public void registerKibanaReportComponents(ReportComponent component) {
        if (mInited) {
            return;
        }
        mReportComponents.setKibanaReportComponent(component);
    }

    public void registerReportModule(ReportModule module) {
        // Unlike component registration, this has no init guard, so modules are passed to the
        // manager at any time.
        mReportComponents.registerReportModule(module);
    }

    /**
     * The early return inside this synchronized method makes concurrent callers run setup only
     * once; a later caller sees mInited true and leaves.
     */
    public synchronized void init() {
        if (!shouldInit()) {
            return;
        }

        Context appContext = XLApplicationBase.getContext().getApplicationContext();
        mReportComponents.onPrepareInit();
        mReportComponents.init(appContext);

        // Set before onReportInit, so any register*Components call made during that step is
        // already ignored.
        mInited = true;

        mReportComponents.onReportInit();
    }

    public void reportEventToAll(StatEvent event) {
        reportEventToHubble(event);
        reportEventToKibana(event);
    }

    public void reportEventToHubble(StatEvent event) {
        if (shouldInit()) {
            init();
        }

        if (shouldIntercept(event)) {
            return;
        }

        mReportComponents.reportEvent(event);
        if (mDebugMode) {
            XLLog.v(TAG, "[HUBBLE_STAT_EVENT]" + event);
        }
    }

    public void reportEventToKibana(StatEvent event) {
        if (shouldIntercept(event)) {
            return;
        }

        // Common parameters are appended only after interception, so vetoed events are left
        // unchanged.
        appendCommonParams(event);
        mReportComponents.reportEventToKibana(event);
    }

    public void appendCommonParams(StatEvent event) {
        getReportCommonParams().appendCommonParams(event);
    }

    public ReportCommonParams getReportCommonParams() {
        return mReportComponents.getReportCommonParams();
    }

    public void onResumeActivity(Context activity) {
        if (shouldInit()) {
            init();
        }
        // Throwables from components are printed and swallowed, so the lifecycle callback does not
        // fail the calling activity.
        try {
            mReportComponents.onResume(activity);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (mDebugMode) {
            XLLog.v(TAG, "[HUBBLE_STAT_EVENT][onResume]" + activity);
        }
    }

    public void onPauseActivity(Context activity) {
        if (shouldInit()) {
            init();
        }
        try {
            mReportComponents.onPause(activity);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (mDebugMode) {
            XLLog.v(TAG, "[HUBBLE_STAT_EVENT][onPause]" + activity);
        }
    }

    /**
     * force upload log
     */
    public void flush() {
        if (shouldInit()) {
            init();
        }

        mReportComponents.flush();
    }

    public void setSpecialCommonParams(HashMap<String,String> commonParams) {
        if (shouldInit()) {
            init();
        }

        mReportComponents.setSpecialCommonParams(commonParams);
    }

    public boolean shouldInit() {
        return !mInited;
    }

    public void addInterceptor(ReportInterceptor interceptor) {
        // contains uses equals, so adding the same interceptor twice keeps a single entry.
        if (!mInterceptorList.contains(interceptor)) {
            mInterceptorList.add(interceptor);
        }
    }

    public void removeInterceptor(ReportInterceptor interceptor) {
        mInterceptorList.remove(interceptor);
    }

    private boolean shouldIntercept(StatEvent event) {
        // Checked in insertion order, stopping at the first interceptor that returns true; an
        // empty list lets every event through.
        for (ReportInterceptor interceptor : mInterceptorList) {
            if (interceptor.shouldIntercept(event)) {
                return true;
            }
        }
        return false;
    }
}
