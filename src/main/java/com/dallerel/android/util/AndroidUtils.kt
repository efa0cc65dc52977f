package com.dallerel.android.util

import android.app.Activity
import android.view.View
import android.view.WindowManager

object AndroidUtils {

    /** Shows or hides the status bar of the activity's window. */
    fun setStatusBarVisible(activity: Activity, visible: Boolean) {
        // FLAG_FULLSCREEN hides the status bar, and clearing it shows the bar again.
        if (visible) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /** Hides the navigation bar; a swipe shows it for a moment (immersive sticky). */
    fun hideNavigationBar(activity: Activity) {
        val decorView = activity.window.decorView
        // The flags are OR-ed into the current ones, so flags already set stay on.
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
