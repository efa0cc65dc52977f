/*
 * Runs app data setup once per process: storage first, then network and web view, then it bumps
 * the stored launch count and records the version code.
 */
package com.dallerel.android.data.runtime

import android.app.Application
import com.dallerel.android.core.webview.AppWebView
import com.dallerel.android.data.local.MmkvHelper
import com.dallerel.android.network.AppNetwork
import com.dallerel.android.xlbasic.AppBasicInfo

object AppDataManager {
    var hasAppDataInit = false

    fun init(context: Application) {
        // Repeat calls do nothing, so launchTimes grows by one per process.
        if (!hasAppDataInit) {
            MmkvHelper.init(context)
            AppNetwork.initNetwork(context)
            AppWebView.initWebView()
            MmkvHelper.launchTimes = MmkvHelper.launchTimes + 1
            MmkvHelper.setVersionCode(AppBasicInfo.getVersionCode())
            hasAppDataInit = true
        }
    }
}
