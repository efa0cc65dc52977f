/*
 * Lets a holder expose its MMKV store through one kv() accessor.
 */
package com.dallerel.android.core.mmkv

import com.tencent.mmkv.MMKV

interface MmkvFetcher {
    fun kv(): MMKV
}
