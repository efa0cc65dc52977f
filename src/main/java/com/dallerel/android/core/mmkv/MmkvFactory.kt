/*
 * Sets up MMKV once per process-level flag and hands out stores. Both stores are multi-process and
 * encrypted with the same key: either the default store or one with a fixed game module id.
 */
package com.dallerel.android.core.mmkv

import android.content.Context

import com.tencent.mmkv.MMKV
import com.xl.basic.coreutils.application.XLApplicationBase

object MmkvFactory {

    private const val TP_GAME_MODULE_MMKV_ID = "mmkv_game_teenpatti"
    private const val SECURITY_KEY = "mmkv-teenpatti"

    private var sInited = false

    @JvmStatic
    fun initMMKV(context: Context) {
        MMKV.initialize(context)
        sInited = true
    }

    @JvmStatic
    fun checkInitMMKV() {
        // Uses the global application context when no caller has set up MMKV yet.
        if (!sInited) {
            initMMKV(XLApplicationBase.getApplicationContext())
        }
    }

    @JvmStatic
    fun defaultMMKV(): MMKV {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, SECURITY_KEY)
    }

    @JvmStatic
    fun gameMMKV(): MMKV {
        return MMKV.mmkvWithID(
            TP_GAME_MODULE_MMKV_ID,
            MMKV.MULTI_PROCESS_MODE,
            SECURITY_KEY
        )
    }
}
