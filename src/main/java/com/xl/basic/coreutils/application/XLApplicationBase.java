/*
 * A lazily created singleton holds the Application, its base Context, an optional override Context
 * and a map of shared objects. init and attachBaseContext store the Application and the base
 * Context; getContext, getResources and getBaseContext then pick among the stored contexts in a
 * fixed order of preference. put, get and remove on the shared map synchronize on the instance, so
 * calls from different threads run one after another.
 */
package com.xl.basic.coreutils.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

public class XLApplicationBase {
    private Application mApplication;
    private Context mBase;
    private Context mConfigurationContext;
    private final HashMap<Object, Object> mGlobalObjects = new HashMap<>();

    private XLApplicationBase() {
    }

    /**
     * Holder idiom: the JVM builds sInstance when getInstance first touches LAZY_LOAD, and class
     * initialization runs only once.
     */
    static class LAZY_LOAD {
        static final XLApplicationBase sInstance = new XLApplicationBase();
    }

    public static XLApplicationBase getInstance() {
        return LAZY_LOAD.sInstance;
    }

    public static Context getContext() {
        return getInstance().getConfigurationContext();
    }

    /**
     * Needs init to have run first, because mApplication is dereferenced without a null check.
     */
    public static Context getApplicationContext() {
        return getInstance().mApplication.getApplicationContext();
    }

    /**
     * Order of preference: the Application's own base context, then the one passed to
     * attachBaseContext, then getContext().
     */
    public static Context getBaseContext() {
        if (getApplication() != null && getApplication().getBaseContext() != null) {
            return getApplication().getBaseContext();
        }

        if (getInstance().mBase != null) {
            return getInstance().mBase;
        }

        return getContext();
    }

    public static Application getApplication() {
        return getInstance().mApplication;
    }

    public static void init(Application app) {
        getInstance().mApplication = app;
    }

    public static void attachBaseContext(Context base) {
        getInstance().mBase = base;
    }

    /**
     * A value from setConfigurationContext wins. Otherwise the stored base context stands in while
     * the Application exists but has no base context yet. Otherwise the Application itself is
     * returned, which is null before init.
     */
    public Context getConfigurationContext() {
        if (mConfigurationContext != null) {
            return mConfigurationContext;
        }

        if (getApplication() != null && getApplication().getBaseContext() == null && mBase != null) {
            return mBase;
        }

        return getApplication();
    }

    public void setConfigurationContext(Context context) {
        mConfigurationContext = context;
    }

    public static Resources getResources() {
        return getInstance().getConfigurationContext().getResources();
    }

    /**
     * 存储全局对象，如果key重复，则旧对象会被替换掉
     */
    public final synchronized void putGlobalObject(Object key, Object object) {
        mGlobalObjects.put(key, object);
    }

    /**
     * 获取全局对象
     */
    public final synchronized Object getGlobalObject(Object key) {
        return mGlobalObjects.get(key);
    }

    /**
     * 删除全局对象
     *
     * @return 拥有此key的对象
     */
    public final synchronized Object removeGlobalObject(Object key) {
        return mGlobalObjects.remove(key);
    }
}
