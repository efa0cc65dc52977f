/*
 * Runs launch initialization once per process after permissions are granted: the non-UI step loads
 * the home tab configuration and then the global configuration, and the core module's UI setup
 * follows.
 */
package com.dallerel.android.app

import com.dallerel.android.center.bottomnav.GameCenterTabManager
import com.dallerel.android.config.GlobalConfigure
import com.dallerel.android.core.GameCoreModuleImpl

object AppInitiator {

    const val TAG: String = "AppInitiator"
    private var mHasInitInLaunch = false

    fun onInitInLaunchAfterPermissionGranted() {
        if (mHasInitInLaunch) {
            return
        }
        // The flag is set before any work runs, so a repeated call returns early even if an
        // earlier call threw partway.
        mHasInitInLaunch = true
        // 权限申请并初始化完成后
        initLaunchBusiness();

        // App启动时核心业务中的UI相关初始化
        GameCoreModuleImpl.initOnceOnLaunchUi()
    }

    /**
     * App启动相关数据初始化，非UI
     */
    fun initLaunchBusiness() {
        initHomeTabBusiness()
        GlobalConfigure.loadConfig()
    }

    /**
     * 初始化首页Tab相关数据
     */
    private fun initHomeTabBusiness() {
        GameCenterTabManager.loadTabConfigOnApplicationCreate()
    }
}
