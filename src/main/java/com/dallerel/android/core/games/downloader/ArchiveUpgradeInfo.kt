package com.dallerel.android.core.games.downloader

import org.json.JSONObject

/**
 * Where to download a version of an archive, as the server's upgrade_archive answer gives it, and
 * until when (epoch ms) that answer may be used without asking again. Saved as the same JSON.
 */
class ArchiveUpgradeInfo {
    var archiveName: String? = null
    var version: Int = 0
    var url: String? = null
    var expireTime: Long = 0
    var updateTs: Long = 0

    /**
     * expireTime 0 (a new instance, or after clearExpireTime) always counts as expired.
     */
    fun isExpired(): Boolean = expireTime <= System.currentTimeMillis()

    /**
     * Only the expiry is dropped; name, version and URL stay as they are.
     */
    fun clearExpireTime() {
        expireTime = 0
    }

    fun toJson(): JSONObject = JSONObject().apply {
        put(KEY_ARCHIVE_NAME, archiveName)
        put(KEY_VERSION, version)
        put(KEY_URL, url)
        put(KEY_EXPIRE_TIME, expireTime)
        put(KEY_UPDATE_TS, updateTs)
    }

    override fun toString(): String = toJson().toString()

    object Builder {
        @JvmStatic
        fun parseFromJson(json: JSONObject?): ArchiveUpgradeInfo? {
            // A missing key reads as "" or 0. A saved info whose url was null comes back with url
            // "", because putting null drops the key.
            json ?: return null
            return ArchiveUpgradeInfo().apply {
                archiveName = json.optString(KEY_ARCHIVE_NAME)
                version = json.optInt(KEY_VERSION)
                url = json.optString(KEY_URL)
                expireTime = json.optLong(KEY_EXPIRE_TIME)
                updateTs = json.optLong(KEY_UPDATE_TS)
            }
        }
    }

    private companion object {
        const val KEY_ARCHIVE_NAME = "archive"
        const val KEY_VERSION = "version"
        const val KEY_URL = "url"
        const val KEY_EXPIRE_TIME = "expireTime"
        const val KEY_UPDATE_TS = "updateTs"
    }
}
