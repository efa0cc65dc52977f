/*
 * Validates the Application, then initializes ToastUtil, registers SystemHelper's lifecycle
 * callback and fills ApplicationManager, in that order; the one-argument form passes a null
 * checker so the default permission checker is used.
 */
package one.library.framework;

import android.app.Application;

import one.library.framework.utils.SystemHelper;
import one.library.framework.utils.ToastUtil;

/**
 * Android 公共组件初始化
 */
public class FrameworkLibs {
    public static void init(Application application) {
        if (application == null) {
            throw new RuntimeException("must init with a not null Application.");
        }

        ToastUtil.init(application);
        SystemHelper.registerLifecycleCallback(application);
        // A null checker makes ApplicationManager fall back to DefaultPermissionCheckerFactory.
        ApplicationManager.getInstance().init(application, null);
    }

    public static void init(Application application, PermissionCheckerFactory checker) {
        if (application == null) {
            throw new RuntimeException("must init with a not null Application.");
        }

        ToastUtil.init(application);
        SystemHelper.registerLifecycleCallback(application);
        ApplicationManager.getInstance().init(application, checker);
    }
}
