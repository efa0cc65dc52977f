package com.dallerel.android.config

import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.ThunderNetworkClient
import com.xl.basic.network.thunderserver.request.AuthStringRequestLike

/**
 * A config the server hands out at one URL and the app keeps in one cache file (see
 * [ConfigCacheUtils]). [loadConfig] first gives the cached copy to [parseConfig], then asks the
 * server; a fresh answer that [parseConfig] accepts (returns true) replaces the cache file.
 */
abstract class AbsServerConfig(
    private var mCacheFileName: String,
    private var mConfigUrl: String = ""
) {

    fun setMCacheFileName(cacheFileName: String) {
        mCacheFileName = cacheFileName
    }

    fun setMConfigUrl(configUrl: String) {
        mConfigUrl = configUrl
    }

    /**
     * @param isFromCache true for the copy read from the cache file, false for a server answer
     * @return true when the data was accepted and, for a server answer, should be cached
     */
    abstract fun parseConfig(isFromCache: Boolean, data: String?): Boolean

    /**
     * parseConfig can run twice per load: first on a pool thread with the cached copy, then in the
     * request callback with the server answer.
     */
    fun loadConfig() {
        XLThreadPool.execute {
            val cache = ConfigCacheUtils.readCache(mCacheFileName)
            // A missing or empty cache file only skips the cache pass. The server is still asked.
            if (!cache.isNullOrEmpty()) {
                parse(true, cache)
            }
            val request = AuthStringRequestLike(mConfigUrl, { response ->
                if (parse(false, response)) {
                    // The file write goes back to the pool so it stays out of the response
                    // callback.
                    XLThreadPool.execute { ConfigCacheUtils.storeCache(mCacheFileName, response) }
                }
            }, { error ->
                XLLog.d(TAG, "loadConfig $mConfigUrl failed: $error")
            })
            // Only the cache file is used; the network layer's own response cache is off.
            request.setShouldCache(false)
            ThunderNetworkClient.add(request)
        }
    }

    private fun parse(isFromCache: Boolean, data: String?): Boolean {
        // An exception counts as a rejection. A throwing cache pass still lets the request go out,
        // and a throwing server answer is not cached.
        return try {
            parseConfig(isFromCache, data)
        } catch (e: Exception) {
            XLLog.e(TAG, "parseConfig $mCacheFileName: $e")
            false
        }
    }

    companion object {
        private const val TAG = "AbsServerConfig"
    }
}
