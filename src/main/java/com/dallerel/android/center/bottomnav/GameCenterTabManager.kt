/*
 * Holds the bottom navigation tab configuration as a process-wide singleton. At startup it loads
 * the configuration from a cache file on a pool thread, and fetches from the server when the cache
 * yields nothing. Server results replace the shared list, mark the icons as ready and are pushed
 * to registered listeners; a failed fetch pushes null. A separate path parses a bundled asset and
 * returns a default configuration on the UI thread.
 */
package com.dallerel.android.center.bottomnav

import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.io.FileUtil
import com.xl.basic.network.client.BaseNetworkClient
import org.json.JSONObject

object GameCenterTabManager {
    const val TAG = "GameCenterTabManager"

    /**
     * Guarded by locking on itself, and each write clears and refills it inside that lock, so a
     * reader that also locks sees one whole configuration rather than a mix of two.
     */
    private val mTabConfigList = ArrayList<HomePageInfo>()
    private val mLoadListenerList = ArrayList<OnTabConfigDataLoadListener>()

    /**
     * Set before a fetch starts and cleared in both callbacks, so calls made while a request is in
     * flight return early.
     */
    private var mIsLoadingFromServer = false

    private var mIsAllTabIconReady = false
    var isAllTabIconReady: Boolean
        get() = mIsAllTabIconReady
        set(value) {
            mIsAllTabIconReady = value
        }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while a later load replaces
     * the contents.
     */
    val tabConfigList: List<HomePageInfo>
        get() = synchronized(mTabConfigList) { ArrayList(mTabConfigList) }

    fun loadTabConfigOnApplicationCreate() {
        loadTabConfigFromCacheOnApplicationCreate()
    }

    /**
     * A null or empty cache falls through to the server fetch; a non-empty cache fills the list
     * and checks for local icon files, but does not notify listeners.
     */
    private fun loadTabConfigFromCacheOnApplicationCreate() {
        XLThreadPool.execute {
            val list = BottomTabFileManager.getConfigFromCacheFile()
            if (list.isNullOrEmpty()) {
                loadTabConfigDataFromServer()
            } else {
                synchronized(mTabConfigList) {
                    mTabConfigList.clear()
                    mTabConfigList.addAll(list)
                }
                mIsAllTabIconReady = checkIsAllTabIconReady(list)
            }
        }
    }

    fun loadTabConfigDataFromServer() {
        if (mIsLoadingFromServer) {
            return
        }

        mIsLoadingFromServer = true

        GameCenterTabConfigDataFetcher().getConfig(object: BaseNetworkClient.ResponseListener1<List<HomePageInfo>> {
            override fun onSuccess(data: List<HomePageInfo>?) {
                mIsLoadingFromServer = false
                // A null payload only clears the loading flag; no listener is called.
                if (data != null) {
                    synchronized(mTabConfigList) {
                        mTabConfigList.clear()
                        mTabConfigList.addAll(data)
                    }
                    // Server data is marked ready at once, while the cache path checks for local
                    // files.
                    mIsAllTabIconReady = true
                    dispatchOnTabConfigDataLoadListener(data)
                }
            }

            override fun onFail(error: String?) {
                mIsLoadingFromServer = false
                dispatchOnTabConfigDataLoadListener(null)
            }
        })
    }

    fun downloadTabIconImages(listener: BottomTabImageDownloader.OnImageDownloadListener) {
        BottomTabImageDownloader.downloadBottomTabImages(tabConfigList, listener)
    }

    /**
     * The set removes duplicate URLs, so three tabs that share one selected icon give four lookups
     * instead of six.
     */
    private fun checkIsAllTabIconReady(data: List<HomePageInfo>): Boolean {
        val urlSet = HashSet<String>()
        data.forEach {
            urlSet.add(it.normalIconUrl)
            urlSet.add(it.selectedIconUrl)
       }

        // Ready only when every icon image has a local file
        var isReady = true
        for (url in urlSet) {
            if (BottomTabFileManager.getImageFile(url) == null) {
                isReady = false
            }
        }
        return isReady
    }

    /**
     * Listeners run on the thread that delivered the result, and null tells them the fetch failed.
     */
    fun dispatchOnTabConfigDataLoadListener(data: List<HomePageInfo>?) {
        mLoadListenerList.forEach {
            it.onResult(data)
        }
    }

    fun addOnTabConfigDataLoadListener(listener: OnTabConfigDataLoadListener) {
        mLoadListenerList.add(listener)
    }

    fun removeOnTabConfigDataLoadListener(listener: OnTabConfigDataLoadListener) {
        mLoadListenerList.remove(listener)
    }

    /**
     * Reads and parses the bundled asset off the main thread, then passes the parsed list on the
     * UI thread, or null if the JSON throws.
     */
    fun getDefaultConfig(callback: (List<HomePageInfo>?) -> Unit) {
        XLThreadPool.execute {
            val defaultConfigJsonStr = FileUtil.readFileFromAssets("default_game_tab_nav_config.json")
            try {
                val bottomNavList = HomePageInfo.parseList(JSONObject(defaultConfigJsonStr).optJSONArray("navs"))
                XLThreadPool.executeOnUiThread {
                    callback.invoke(bottomNavList)
                }
            } catch (e: Exception) {
                XLThreadPool.executeOnUiThread {
                    callback.invoke(null)
                }
            }
        }
    }

    interface OnTabConfigDataLoadListener {
        fun onResult(data: List<HomePageInfo>?)
    }

}
