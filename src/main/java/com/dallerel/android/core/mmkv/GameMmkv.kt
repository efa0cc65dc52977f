/*
 * Stores game settings and per-user values in an MMKV store that is created lazily through
 * MmkvFactory. Every accessor goes through kv(), which sets up MMKV and fetches the default
 * multi-process store on first use, so callers need not call init() first. The on/off switches
 * default to on, and volume defaults to 1 and is clamped to 0..1. The language defaults to
 * "en_US", and each invite code's key is a shared prefix followed by the user id.
 */
package com.dallerel.android.core.mmkv

import com.tencent.mmkv.MMKV
import kotlin.math.max
import kotlin.math.min

object GameMmkv : MmkvFetcher {

    /**
     * Null until init() runs; kv() fills it on demand.
     */
    var mmkv: MMKV? = null

    const val KEY_LOGIN_REWARD = "TP_GAME_KEY_LOGIN_REWARD"
    const val KEY_MY_INVITE_CODE = "TP_GAME_KEY_MY_INVITE_CODE"
    const val KEY_VOLUME = "VOLUME_KEY"
    const val KEY_VOICE_EFFECT = "VOICE_EFFECT_KEY"
    const val KEY_VIBRATION = "VIBRATION_KEY"
    const val KEY_NOTIFICATION = "NOTIFICARTION_KEY"

    fun init() {
        MmkvFactory.checkInitMMKV()
        mmkv = MmkvFactory.defaultMMKV()
    }

    override fun kv(): MMKV {
        if (mmkv == null) {
            init()
        }
        return mmkv!!
    }

    var voiceVolume: Float
        get() = kv().getFloat(KEY_VOLUME, 1f)
        set(volume) {
            // Clamps into 0..1, so 1.5 is stored as 1 and -0.2 as 0.
            val coercedVolume = max(min(volume, 1f), 0f)
            kv().putFloat(KEY_VOLUME, coercedVolume)
        }

    var voiceEffectSwitch: Boolean
        get() = kv().getBoolean(KEY_VOICE_EFFECT, true)
        set(switchOn) {
            kv().putBoolean(KEY_VOICE_EFFECT, switchOn)
        }

    var vibrationSwitch: Boolean
        get() = kv().getBoolean(KEY_VIBRATION, true)
        set(switchOn) {
            kv().putBoolean(KEY_VIBRATION, switchOn)
        }

    var notificationSwitch: Boolean
        get() = kv().getBoolean(KEY_NOTIFICATION, true)
        set(switchOn) {
            kv().putBoolean(KEY_NOTIFICATION, switchOn)
        }

    private const val KEY_APP_LOCALE = "app_locale"

    fun getAppLanguage(): String {
        // The elvis keeps the result non-null even if the decode yields null.
        return kv().decodeString(KEY_APP_LOCALE, "en_US") ?: "en_US"
    }

    fun saveAppLanguage(code: String) {
        kv().putString(KEY_APP_LOCALE, code)
    }

    const val KEY_GAME_PLATFORM_INSTALL_DIR = "GAME_PLATFORM_INSTALL_DIR"
    fun saveGamePlatformInstallDir(dir: String?) {
        kv().putString(KEY_GAME_PLATFORM_INSTALL_DIR, dir)
    }

    fun getGamePlatformInstallDir(): String? {
        return kv().decodeString(KEY_GAME_PLATFORM_INSTALL_DIR)
    }

    fun saveLoginRewardAmount(amount: Int?) {
        // A null amount is stored as 0.
        kv().putInt(KEY_LOGIN_REWARD, amount ?: 0)
    }

    // Invite codes are stored per user; 0 and -1 are not valid user ids
    fun getInviteCode(userId: Long = 0L): String {
        // For user 42 this reads key TP_GAME_KEY_MY_INVITE_CODE_42, while the default userId of 0
        // returns "" without touching storage.
        return if (userId == 0L || userId == -1L) "" else kv().decodeString("${KEY_MY_INVITE_CODE}_${userId}", "") ?: ""
    }

    fun saveInviteCode(sn: String?, userId: Long = 0L) {
        // Saves for ids 0 or -1 are dropped, which matches the reads that return "" for those ids.
        if (!(userId == 0L || userId == -1L)) {
            kv().putString("${KEY_MY_INVITE_CODE}_$userId", sn)
        }
    }

    const val KEY_INSTALL_SUB_CHANNEL = "TP_INSTALL_SUB_CHANNEL"
    fun saveInstallSubChannel(subChannel: String?) {
        kv().putString(KEY_INSTALL_SUB_CHANNEL, subChannel)
    }

    fun getInstallSubChannel(): String? {
        return kv().decodeString(KEY_INSTALL_SUB_CHANNEL)
    }
}
