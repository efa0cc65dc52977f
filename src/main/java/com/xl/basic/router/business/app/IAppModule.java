package com.xl.basic.router.business.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xl.basic.router.IBusinessModule;

/**
 * Foreground and background are separate queries; implementations need not make them opposites.
 */
public interface IAppModule extends IBusinessModule {

    /**
     * 供外面设置是否是IP受限状态
     * @param isIpLimitedFlag
     * true 是IP受限制的
     * false IP没有受限制
     */
    void setIpLimitedFlag(boolean isIpLimitedFlag);

    /**
     * 注册 app前后台状态监听
     * @param observer observer
     */
    void registerAppStatusObserver(AppStatusChangeListener observer);

    /**
     * 注销 app前后台状态监听
     * @param observer observer
     */
    void unregisterAppStatusObserver(AppStatusChangeListener observer);

    /**
     * 判断App前后台状态
     * @return true app在前台， false app在后台
     */
    boolean isAppInForeground();

    /**
     * 判断App前后台状态
     * @return true app在后台， false app在前台
     */
    boolean isAppInBackground();

    Intent getLaunchActivityIntent(Context context);

    Intent getMainActivityLaunchIntent(Context context);

    /**
     * 是否是主界面销毁
     * @return boolean
     */
    boolean isMainActivityFinish();

    /**
     * 获取当前最顶部Activity
     * @return Activity
     */
    Activity getCurrentActivity();
}
