package com.dallerel.android.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallerel.android.center.base.BaseHomeTabPageFragment
import com.dallerel.android.core.games.webview.custom.CustomWebView

/**
 * A bottom tab page showing the tab's URL in a web view with the app's JS bridges, as the game
 * hall does. Game web pages (tab type 2) also report script crashes.
 */
class WebViewPageFragment : BaseHomeTabPageFragment() {

    private var mWebView: CustomWebView? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        val url = args?.getString(ARG_URL).orEmpty()
        // Without arguments, or without this key, the page counts as a plain web page, so script
        // crash reports stay off.
        val isNormalWebView = args?.getBoolean(ARG_NORMAL_WEB_VIEW, true) ?: true
        val webView = CustomWebView(requireActivity())
        // Crash reports are only wanted for game web pages, which is what a non-normal page is.
        webView.setScriptCrashReport(!isNormalWebView)
        // The bridge is created and registered before loadUrl, so it is already in place when the
        // page starts loading.
        webView.jsBridge?.createDSBridge(webView.webView)
        webView.jsBridge?.registerToWebView(webView.webView)
        webView.loadUrl(url)
        mWebView = webView
        return webView
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is released with the fragment, not with its view. Clearing the field makes any
        // later resume or pause call do nothing.
        mWebView?.destroy()
        mWebView = null
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_NORMAL_WEB_VIEW = "normal_web_view"

        /**
         * @param isNormalWebView true for a plain web page tab (type 1), false for a game web page
         */
        fun newInstance(url: String?, isNormalWebView: Boolean): WebViewPageFragment {
            return WebViewPageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putBoolean(ARG_NORMAL_WEB_VIEW, isNormalWebView)
                }
            }
        }
    }
}
