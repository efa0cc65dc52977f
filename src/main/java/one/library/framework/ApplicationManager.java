/*
 * Keeps one process-wide instance holding the Application and a permission checker, and exposes
 * static helpers that read through it for resources, strings, system services, the content
 * resolver, storage state and permission checks. The instance must be created with getInstance()
 * and filled by init() before any static helper runs; FrameworkLibs.init does both. The permission
 * helpers forward to whatever checker init stored, falling back to DefaultPermissionCheckerFactory
 * when none was given.
 */
package one.library.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import androidx.fragment.app.Fragment;

/**
 * @Description 一个应用环境
 */

public class ApplicationManager {
    /**
     * Volatile so the double-checked creation in getInstance() publishes a fully built object to
     * other threads.
     */
    private static volatile ApplicationManager instance;
    private Application mAppContext;
    private PermissionCheckerFactory mPermissionChecker;

    public void init(Application context, PermissionCheckerFactory permissionChecker) {
        this.mAppContext = context;
        // A null checker selects the default implementation, so getPermissionChecker() returns
        // non-null once init() has run.
        if (permissionChecker == null) {
            this.mPermissionChecker = new DefaultPermissionCheckerFactory();
        } else {
            this.mPermissionChecker = permissionChecker;
        }
    }

    public static ApplicationManager getInstance() {
        // Double-checked locking: the unlocked test skips synchronization once the instance
        // exists, and the second test inside the lock stops two racing threads from each creating
        // one.
        if (instance == null) {
            synchronized (ApplicationManager.class) {
                if (instance == null) {
                    instance = new ApplicationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 一般项目中会有自己业务的BaseApplication继承Application，然后实现自己业务的Context
     */
    public static Application getApplication() {
        // Throws only when getInstance() has never been called; otherwise the result is whatever
        // init() last stored.
        if (instance == null) {
            throw new IllegalArgumentException("ApplicationManager is not initialized.");
        }
        return instance.mAppContext;
    }

    public static PermissionCheckerFactory getPermissionChecker() {
        if (instance == null) {
            throw new IllegalArgumentException("ApplicationManager is not initialized.");
        }
        return instance.mPermissionChecker;
    }

    public static <T> T getSystemService(String name) {
        if (instance == null) {
            throw new IllegalArgumentException("ApplicationManager is not initialized.");
        }
        // The cast is unchecked: the caller's target type decides T, so a mismatch with the
        // service named surfaces as a ClassCastException where the result is assigned.
        return (T) instance.mAppContext.getSystemService(name);
    }

    /**
     * 获取App Context的Resources
     */
    public static Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * 从App Resources获取字符串
     *
     * @param resId String Res ID
     */
    public static String getString(int resId) {
        return getApplication().getString(resId);
    }

    /**
     * 从App Resources获取字符串格式化
     *
     * @param resId      String Res ID
     * @param formatArgs String Res format args
     */
    public static String getString(int resId, Object... formatArgs) {
        return getApplication().getString(resId, formatArgs);
    }

    /**
     * 获取针对App Context内容的接触器
     *
     * @return ContentResolver
     */
    public static ContentResolver getContentResolver() {
        return getApplication().getContentResolver();
    }

    /**
     * 外部存储是否不可用
     *
     * @return boolean
     */
    public static boolean isStorageDisable() {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, counts as unavailable.
        return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 确认权限组是否全部授权。
     *
     * @param context     上下文Context
     * @param permissions 权限数组
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Delegates to the checker chosen in init(); with the default checker an empty permission
        // list yields true.
        return getPermissionChecker().hasSelfPermissions(context, permissions);
    }

    /**
     * 确认权限是否有权申请(on activity).
     *
     * @param activity    容器Activity
     * @param permissions 权限组
     * @return boolean true是 false否
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        return getPermissionChecker().shouldShowRequestPermissionRationale(activity, permissions);
    }

    /**
     * 确认权限是否有权申请(on fragment).
     *
     * @param fragment    容器Fragment
     * @param permissions 权限组
     * @return boolean true是 false否
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        return getPermissionChecker().shouldShowRequestPermissionRationale(fragment, permissions);
    }
}
