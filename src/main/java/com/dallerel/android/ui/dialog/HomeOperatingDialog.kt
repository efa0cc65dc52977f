/*
 * Builds the popup from one operating config: Glide loads the poster URL into the poster view, and
 * each tap first reports which control was hit ("poster" or "close") together with the config,
 * then dismisses. Only a poster tap goes on to open the jump URL, with "home_popups" passed as the
 * source.
 */
package com.dallerel.android.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dallerel.android.R
import com.dallerel.android.config.OperatingConfig
import com.dallerel.android.config.OperationConfigReporter
import com.dallerel.android.core.games.webview.GameBrowserUtil

/**
 * The home popup of the operating position "home_popups": the poster opens the config's jump URL
 * (in the browser its landing type names), the close button only closes.
 */
class HomeOperatingDialog(
    private val activity: Activity,
    private val config: OperatingConfig
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tp_dialog_home_operating)
        // A transparent window background replaces the dialog's default frame, so only the
        // layout's own views show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val poster = findViewById<ImageView>(R.id.iv_poster)
        // Glide ties this load to the activity's lifecycle rather than to the dialog.
        Glide.with(activity).load(config.mPosterUrl).into(poster)
        poster.setOnClickListener {
            OperationConfigReporter.reportHomePopClick("poster", config)
            // Dismissing before navigating means the popup is gone when the user returns to this
            // activity.
            dismiss()
            GameBrowserUtil.gotoBrowser(activity, config.mJumpUrl, config.mLandingType, "home_popups")
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            OperationConfigReporter.reportHomePopClick("close", config)
            dismiss()
        }
    }
}
