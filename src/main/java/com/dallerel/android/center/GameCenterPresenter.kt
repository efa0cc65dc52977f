/*
 * Fills the game center's bottom tabs once, from whichever tab list arrives first.
 * loadTabConfigData always starts a server request through GameCenterTabManager, then tries the
 * manager's current list right away. If the tab icons are not ready yet, it downloads them before
 * showing that list. Server results come back through a listener that is registered once and
 * removed when the activity is destroyed. Every path that gets a non-empty list ends in
 * updateBottomTabView, where mTabConfigList makes sure only the first list is applied.
 */
package com.dallerel.android.center

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.dallerel.android.center.bottomnav.BottomTabImageDownloader
import com.dallerel.android.center.bottomnav.GameCenterTabManager
import com.dallerel.android.center.bottomnav.HomePageInfo
import com.xl.basic.coreutils.log.XLLog

/**
 *@Description 游戏大厅
 */
class GameCenterPresenter(val mView: GameCenterContract.View) : UpgradePresenter(),
    GameCenterContract.Presenter {

    val TAG = GameCenterPresenter::class.java.simpleName

    /**
     * Holds the tabs now shown and doubles as the "already applied" flag: once it is non-empty,
     * later cached, server or default lists are ignored.
     */
    var mTabConfigList = ArrayList<HomePageInfo>()

    private var mOnTabConfigDataLoadListener: GameCenterTabManager.OnTabConfigDataLoadListener? = null

    override fun loadTabConfigData() {
        // The server request goes out before the cached list is checked, so fresh data is still
        // asked for even when the method returns early below; whichever list reaches
        // updateBottomTabView first wins.
        loadTabConfigDataFromServer()

        val tabConfigList = GameCenterTabManager.tabConfigList
        if (tabConfigList.isNullOrEmpty()) {
            return
        }

        // With a cached list whose icons are missing, the tabs wait for the download; on failure
        // the error view is shown instead.
        if (!GameCenterTabManager.isAllTabIconReady) {
            downloadTabIconImages(tabConfigList)
            return
        }

        updateBottomTabView(tabConfigList)
    }

    private fun loadTabConfigDataFromServer() {
        XLLog.d(TAG, "loadTabConfigDataFromServer()")
        // The listener is created and registered only on the first call, so repeated loads add no
        // duplicate listeners, yet each call still triggers a new server load.
        if (mOnTabConfigDataLoadListener == null) {
            mOnTabConfigDataLoadListener = object : GameCenterTabManager.OnTabConfigDataLoadListener {
                override fun onResult(data: List<HomePageInfo>?) {
                    XLLog.d(TAG, "loadTabConfigDataFromServer() onResult()")
                    if (mTabConfigList.isNotEmpty()) {
                        return
                    }

                    // A null or empty server result falls back to the default config, and the
                    // error view appears only when that is empty too.
                    if (data.isNullOrEmpty()) {
                        GameCenterTabManager.getDefaultConfig {
                            if (it.isNullOrEmpty()) {
                                mView.showErrorView()
                            } else {
                                updateBottomTabView(it)
                            }
                        }
                        return
                    }

                    updateBottomTabView(data)
                }
            }.also {
                GameCenterTabManager.addOnTabConfigDataLoadListener(it)
            }
        }

        GameCenterTabManager.loadTabConfigDataFromServer()
    }

    private fun downloadTabIconImages(tabConfigList: List<HomePageInfo>) {
        XLLog.d(TAG, "downloadTabIconImages()")
        GameCenterTabManager.downloadTabIconImages(object : BottomTabImageDownloader.OnImageDownloadListener {
            override fun onComplete(isSuccess: Boolean) {
                XLLog.d(TAG, "downloadTabIconImages() onComplete() isSuccess=$isSuccess")
                if (isSuccess) {
                    // The ready flag is set only on success, so after a failed download the next
                    // load tries the icons again.
                    GameCenterTabManager.isAllTabIconReady = isSuccess
                    updateBottomTabView(tabConfigList)
                } else {
                    mView.showErrorView()
                }
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onActivityCreate() {
        super.onActivityCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onActivityResume() {
        super.onActivityResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onActivityPause() {
        super.onActivityPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        // Unregisters the listener so the manager no longer calls back into this presenter and its
        // view after destroy.
        mOnTabConfigDataLoadListener?.let {
            GameCenterTabManager.removeOnTabConfigDataLoadListener(it)
        }
    }

    /**
     * 更新底部tab，只在列表为空时生效
     */
    internal fun updateBottomTabView(tabConfigList: List<HomePageInfo>) {
        XLLog.d(TAG, "updateBottomTabView()")
        // First list wins: for example, if cached tabs were applied and server data arrives later,
        // the server data is dropped.
        if (mTabConfigList.isNotEmpty()) {
            return
        }
        mTabConfigList.addAll(tabConfigList)
        mView.updateTabs(tabConfigList)
    }
}
