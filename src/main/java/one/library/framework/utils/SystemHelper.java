/*
 * Tracks whether any activity of the app is resumed, using one shared lifecycle callback that
 * counts resumes minus pauses. registerLifecycleCallback must run before activities resume,
 * isAppInForeground reads the count, and unRegisterLifecycleCallback detaches the callback and
 * resets the count.
 */
package one.library.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 系统处理者，用于管理前后台状态
 */

public class SystemHelper {

    /**
     * 注册状态
     *
     * @param application 全局application
     */
    public static void registerLifecycleCallback(Application application) {
        // An activity already resumed before this call is never counted, and its later pause
        // drives the count below zero.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleCallback.sInstance);
    }

    /**
     * 判断app是否在前台
     *
     * @return 前台则为true
     */
    public static boolean isAppInForeground() {
        return ActivityLifecycleCallback.sInstance.isAppInForeground();
    }

    /**
     * 取消注册
     *
     * @param application 全局application
     */
    public static void unRegisterLifecycleCallback(Application application) {
        application.unregisterActivityLifecycleCallbacks(ActivityLifecycleCallback.sInstance);
        // Resetting after detaching keeps a later registration from starting with a stale count.
        ActivityLifecycleCallback.sInstance.clear();
    }

    /**
     * 自定义处理
     */
    private static class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        public static ActivityLifecycleCallback sInstance = new ActivityLifecycleCallback();

        /**
         * Resumed minus paused activities; when switching activities the old one pauses before the
         * new one resumes, so it can briefly read 0.
         */
        private int mForegroundActivityCount = 0;

        /**
         * 状态恢复则加一
         */
        @Override
        public void onActivityResumed(Activity activity) {
            mForegroundActivityCount++;
        }

        /**
         * 状态处于休眠则减一
         */
        @Override
        public void onActivityPaused(Activity activity) {
            mForegroundActivityCount--;
        }

        /**
         * 清除状态
         */
        public void clear() {
            mForegroundActivityCount = 0;
        }

        /**
         * 获取当前应用状态
         *
         * @return 当数量大于0时为前台
         */
        public boolean isAppInForeground() {
            // A negative count also reads as background.
            return mForegroundActivityCount > 0;
        }

        /**
         * 不需要处理的方法
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }
}
