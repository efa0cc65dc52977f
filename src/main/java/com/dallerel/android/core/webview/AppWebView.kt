/*
 * Configures the shared WebView layer once and routes every request to open an H5 page into the
 * right screen. initWebView builds a WebviewConfig that sets the default URL, the scheme lists,
 * the whitelist, the JS bridge factories, the user agent and activity-result handling, then hands
 * it to the WebviewConfig singleton. It also installs a GameBrowserSettings interceptor that maps
 * each game page request to a dialog, a browser activity or the system browser. The showH5Page
 * overloads narrow down to a single call to WebBrowserActivity.navigation, each one filling in
 * fixed defaults.
 */
package com.dallerel.android.core.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import com.dallerel.android.BuildConfig
import com.dallerel.android.core.account.AccountConstants
import com.dallerel.android.core.games.webview.GameBrowserSettings
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.dallerel.android.core.games.webview.WebViewParams
import com.dallerel.android.pay.BigFunUtil
import com.dallerel.android.util.AppUtil
import com.dallerel.library.webview.BaseHostedJsApi
import com.dallerel.library.webview.BaseJsApi
import com.dallerel.library.webview.WebBrowserActivity
import com.dallerel.library.webview.WebviewConfig
import com.xl.basic.share.teenpatti.ShareConst
import com.xl.basic.share.teenpatti.ShareHelper
import one.library.logger.Logger
import one.library.network.util.UserAgentUtil
import wendu.dsbridge.DSBridgeLike
import wendu.dsbridge.DWebView

object AppWebView {
    fun initWebView() {
        val builder = WebviewConfig.Builder()
            .setWebUrl("http://webapp.example") // 默认地址
            .setSystemSchemes(arrayOf("tel")) // 交给系统处理的 scheme
            .setThirdSchemes(arrayOf("alipays", "weixin")) // 第三方应用 scheme
            .setWebBrowserActivity(AppWebBrowserActivity::class.java) // 网页浏览 Activity
            .setCustomHttpError(true)//自定义错误界面加载
            .setInterface(object : WebviewConfig.UrlInterface {
                override fun createWhitelist(): MutableList<String> {
                    val list: MutableList<String> = ArrayList()
                    list.add("http://webapp.example") // 自定义白名单
                    list.add("https://" + AccountConstants.TP_H5_DOMAIN_ARRAY[0].removePrefix(".")) // the app's own H5 pages
                    return list
                }

                override fun interceptWhiteList(): Boolean {
                    return false
                }

                // 过滤url
                override fun getCurrentUrl(url: String): String {
                    Logger.debug("AppWebView", "getCurrentUrl: $url")
                    return url
                }

                // jsapi 桥
                override fun createJsApi(
                    activity: Activity,
                    webview: DWebView
                ): BaseJsApi<*> {
                    // The DWebView and DSBridgeLike overloads both return a WebJsApi bound to the
                    // calling activity, so either bridge type exposes the same methods.
                    return WebJsApi(activity, webview)
                }

                override fun createJsApi(
                    activity: Activity,
                    webview: DSBridgeLike
                ): BaseJsApi<*> {
                    return WebJsApi(activity, webview)
                }

                // The host argument is ignored, and each call returns a new GameWebJsApi, which
                // finds its activity through ActivityHolder rather than through the host.
                override fun <T> createJsApi(host: T): BaseHostedJsApi<*> {
                    return GameWebJsApi()
                }

                // Set web settings when webview is created.
                override fun setWebSettings(settings: WebSettings) {
                    // Every WebView this config creates gets the network layer's user agent, which
                    // replaces the WebView default.
                    val userAgent = UserAgentUtil.getUserAgent()
                    settings.userAgentString =
                        userAgent
                }

                override fun onProcessScheme(
                    activity: Activity?,
                    url: String?,
                    scheme: String?,
                    success: Boolean
                ) {
                    // A scheme that fails to open is only logged. Successful launches need no
                    // further work here.
                    if (!success) {
                        Logger.debug(scheme)
                    }
                }
            })
            .setBrowserActivityListener(object : WebviewConfig.BrowserActivityListener {

                override fun onActivityResult(
                    activity: Activity?,
                    requestCode: Int,
                    resultCode: Int,
                    data: Intent?
                ) {
                    // Only the share request code goes to ShareHelper. Every other request code,
                    // including ones this app never issued, is passed to BigFunUtil.
                    if (requestCode == ShareConst.SHARE_REQUEST_CODE) {
                        ShareHelper.getInstance()
                            .onActivityResult(activity, requestCode, resultCode, data)
                    } else {
                        BigFunUtil.onActivityResult(requestCode, data)
                    }
                }

            })
        // setDebug has to run before init, because init reads the builder when it is called.
        if (BuildConfig.DEV) {
            builder.setDebug()
        }
        WebviewConfig.getInstance().init(builder)
        // Remote inspection of WebView contents is turned on process-wide, and only in DEV builds.
        if (BuildConfig.DEV) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        GameBrowserSettings.getInstance()
            .setInterceptor(object : GameBrowserSettings.Interceptor {
                override fun onGotoBrowser(
                    context: Context?, type: Int, params: WebViewParams
                ): Boolean {

                    // When type is 2, an Activity context opens an in-place dialog that also gets
                    // extraData, while any other context falls back to a title-bar page. Type 3
                    // opens the system browser. Type 1 and every unlisted value open a title-bar
                    // page.
                    when (type) {
                        2 -> {
                            if (context is Activity) {
                                AppUtil.openWebDialog(
                                    context, params.url, params.extraData
                                )
                            } else {
                                showH5PageWithTitleBar(context, params.url)
                            }
                        }
                        1 ->
                            showH5PageWithTitleBar(context, params.url)
                        3 -> GameBrowserUtil.startSystemBrowserActivity(
                            context, params.url
                        )
                        else -> showH5PageWithTitleBar(context, params.url)
                    }
                    // Returning true for every type means the interceptor always takes the
                    // request, so it never falls through to another handler.
                    return true
                }

            })
    }

    fun appendUserAgent(userAgent: String): String? {
        // Delegates completely to TPAppWebView, so the result, including whether it can be null,
        // depends on that method.
        return TPAppWebView.appendUserAgent(userAgent)
    }

    /**
     * 带标题栏显示h5
     */
    fun showH5PageWithTitleBar(context: Context?, url: String) {
        // Opens the page with title style 0, a status bar that is not transparent, and dark
        // status-bar text.
        showH5Page(context, url, 0, false, true)
    }

    /**
     * 全屏显示h5
     */
    fun showH5PageFullscreen(context: Context?, url: String) {
        // Opens the page with title style 2 and a transparent status bar. With the bar made
        // transparent, the dark status text is applied over the page content itself.
        showH5Page(context, url, 2, true, true)
    }

    /**
     * 显示h5
     *
     * @param context              上下文
     * @param title                标题
     * @param url                  http地址
     * @param extras               传递参数
     * @param showProgressBar      是否显示加载进度
     * @param titleStyle           style
     * @param statusBarTransparent 状态栏是否透明
     */
    fun showH5Page(
        context: Context?,
        title: String?,
        url: String?,
        showProgressBar: Boolean,
        titleStyle: Int,
        statusBarTransparent: Boolean,
        enableCapture: Boolean,
        extras: Bundle?
    ) {
        // All other showH5Page overloads end up here, so this log line records every URL opened
        // through this object.
        Logger.debug("AppWebView", "open url $url")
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

    /**
     * 显示h5
     *
     * @param context
     * @param url
     * @param titleStyle
     * @param statusBarTransparent 状态栏是否透明
     * @param darkStatusText       状态栏是否使用深色文字
     */
    fun showH5Page(
        context: Context?, url: String, titleStyle: Int, statusBarTransparent: Boolean, darkStatusText: Boolean
    ) {
        val extras = Bundle()
        extras.putBoolean("dark_mode", darkStatusText)
        // The short overload always shows the progress bar, passes no title, disables capture, and
        // delivers darkStatusText in extras under "dark_mode".
        showH5Page(context, null, url, true, titleStyle, statusBarTransparent, false, extras)
    }
}
