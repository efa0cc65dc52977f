/*
 * Opens URLs in WebBrowserActivity and extends the WebView user agent. Each shorter showH5Page
 * variant fills in defaults and then calls the eight-argument showH5Page, which passes every value
 * straight to WebBrowserActivity.navigation. appendUserAgent adds the fragment that
 * GameBrowserUtil builds for "dwebview" to a given user agent.
 */
package com.dallerel.android.core.webview

import android.content.Context
import android.os.Bundle

import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.dallerel.library.webview.WebBrowserActivity

open class TPAppWebView {

    companion object {

        /**
         * Adds a single space between the given user agent and the built fragment.
         */
        @JvmStatic
        fun appendUserAgent(userAgent: String): String {
            return userAgent + " " + GameBrowserUtil.buildUAFor("dwebview").build()
        }

        /**
         * Uses titleStyle 0 with an opaque status bar and dark status text.
         */
        @JvmStatic
        fun showH5PageWithTitleBar(context: Context?, url: String) {
            showH5Page(context, url, 0, false, true)
        }

        /**
         * Uses titleStyle 2 with a transparent status bar and dark status text.
         */
        @JvmStatic
        fun showH5PageFullscreen(context: Context?, url: String) {
            showH5Page(context, url, 2, true, true)
        }

        /**
         * darkStatusText travels in the extras bundle under "dark_mode". The title is null, the
         * progress bar is shown and capture is off.
         */
        @JvmStatic
        fun showH5Page(
            context: Context?,
            url: String,
            titleStyle: Int,
            statusBarTransparent: Boolean,
            darkStatusText: Boolean
        ) {
            val extraArgs = Bundle().also {
                it.putBoolean("dark_mode", darkStatusText)
            }
            showH5Page(context, null, url, true, titleStyle, statusBarTransparent, false, extraArgs)
        }

        @JvmStatic
        fun showH5Page(
            context: Context?,
            title: String?,
            url: String?,
            showProgressBar: Boolean,
            titleStyle: Int,
            statusBarTransparent: Boolean,
            enableCapture: Boolean,
            extras: Bundle?) {
            WebBrowserActivity.navigation(
                context,
                title,
                url,
                showProgressBar,
                titleStyle,
                statusBarTransparent,
                enableCapture,
                extras
            )
        }
    }
}
