/*
 * Fetches operating configs from the network and shows the result on a home activity, either as a
 * clickable pendant image or as a popup dialog. Each call starts a new fetch. The callback checks
 * that the activity is not finishing or destroyed before it touches views, since the reply may
 * arrive after the activity closed. Each item shown is reported, and a pendant click opens the
 * browser and reports the click.
 */
package com.dallerel.android.center

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dallerel.android.R
import com.dallerel.android.config.OperatingConfig
import com.dallerel.android.config.OperatingConfigNetFetcher
import com.dallerel.android.config.OperationConfigReporter
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.dallerel.android.ui.dialog.HomeOperatingDialog
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.client.BaseNetworkClient

object GameCenterOperatingHelper {

    fun tryShowHomePendant(activity: Activity) {
        // Keyed by gif_pendant; a null config or a failure leaves the pendant view unchanged.
        OperatingConfigNetFetcher().fetchOperatingConfig("gif_pendant", object : BaseNetworkClient.ResponseListener1<OperatingConfig?> {
            override fun onSuccess(data: OperatingConfig?) {
                if (AndroidUtil.isActivityFinishingOrDestroyed(activity)) {
                    return
                }
                if (data != null) {
                    val pendantView = activity.findViewById<ImageView>(R.id.home_pendant)
                    pendantView.visibility = View.VISIBLE
                    pendantView.setOnClickListener{
                        GameBrowserUtil.gotoBrowser(activity, data.mJumpUrl, data.mLandingType, "")
                        OperationConfigReporter.reportHomePendantClick(data)
                    }
                    // Glide loads the poster url into the pendant under the activity's lifecycle.
                    Glide.with(activity).load(data.mPosterUrl).into(pendantView)
                    OperationConfigReporter.reportHomePendantShow(data)
                }
            }

            override fun onFail(error: String?) {
            }
        })
    }

    fun tryShowOperatingDialog(activity: Activity) {
        // Keyed by home_popups; a null config shows nothing, and failures are only logged.
        OperatingConfigNetFetcher().fetchOperatingConfig("home_popups", object : BaseNetworkClient.ResponseListener1<OperatingConfig?> {
            override fun onSuccess(data: OperatingConfig?) {
                if (AndroidUtil.isActivityFinishingOrDestroyed(activity)) {
                    return
                }
                if (data != null) {
                    HomeOperatingDialog(activity, data).show()
                    OperationConfigReporter.reportHomePopShow(data)
                }
            }

            override fun onFail(error: String?) {
                XLLog.d("GameCenterOperatingHelper", "error--${error}")
            }
        })
    }
}
