/*
 * Stores app settings and counters in the default MMKV instance and exposes each key as a typed
 * property whose getter supplies a default when the key is unset. If init has not been called,
 * kv() creates the instance on first use from the application context, and every accessor goes
 * through kv().
 */
package com.dallerel.android.data.local

import android.content.Context

import com.dallerel.android.core.mmkv.MmkvFactory
import com.dallerel.android.core.mmkv.MmkvFetcher
import com.tencent.mmkv.MMKV
import com.xl.basic.coreutils.application.XLApplicationBase

/**
 * MMKV 存储
 */
object MmkvHelper: MmkvFetcher {
    private const val APP_LOCALE = "app_locale"

    const val APP_ENV = "app_env"

    const val SETTING_VIBRATE = "setting_vibrate"

    const val SETTING_SOUND = "setting_sound"

    const val LAUNCH_TIMES = "launch_times"

    const val SAVE_VERSION_CODE = "version_code"

    const val PREF_UPDATE_VERSION_RED_DOT = "pref_update_version_red_dot"

    private var mmkv: MMKV? = null

    fun init(context: Context) {
        MmkvFactory.initMMKV(context)
        mmkv = MmkvFactory.defaultMMKV()
    }

    override fun kv(): MMKV {
        if (mmkv == null) {
            init(XLApplicationBase.getContext())
        }
        return mmkv!!
    }

    var ENV: Int
        get() = kv().decodeInt(APP_ENV, 0)
        set(value) = kv().encode(APP_ENV, value)

    /**
     * Reads en_US until a locale is stored, and ApiAuthInterceptor sends this value as
     * Accept-Language.
     */
    var language: String
        get() = kv().decodeString(APP_LOCALE, "en_US")
        set(value) {
            kv().encode(APP_LOCALE, value)
        }

    var launchTimes: Int
        get() = kv().decodeInt(LAUNCH_TIMES)
        set(value) = kv().encode(LAUNCH_TIMES, value)

    /**
     * True only when the stored count is exactly 1, so the counter must be incremented before this
     * is checked. An unset counter reads 0.
     */
    fun isFirstLaunch() = launchTimes == 1

    fun setVersionCode(versionCode: Int) {
        kv().encode(SAVE_VERSION_CODE, versionCode)
    }

    var isSettingSound: Boolean
        get() = kv().decodeBool(SETTING_SOUND, true)
        set(value) = kv().encode(SETTING_SOUND, value)

    var isSettingVibrate: Boolean
        get() = kv().decodeBool(SETTING_VIBRATE, true)
        set(value) = kv().encode(SETTING_VIBRATE, value)

    var isAppUpdate: Boolean
        get() = kv().decodeBool(PREF_UPDATE_VERSION_RED_DOT, false)
        set(value) = kv().encode(PREF_UPDATE_VERSION_RED_DOT, value)
}
