/*
 * Shows a frameless, screen-sized, transparent DWebView dialog that loads a URL passed in its
 * arguments and bridges a hosted JS API object into the page. The companion helpers keep one
 * instance under a shared fragment tag by dismissing any existing one before showing a new one.
 * onCreate reads the URL before onCreateView runs initViews, so the URL is set by the time loadUrl
 * is called. Page completion reaches callback from both the chrome client at progress 100 and the
 * client's onPageFinished, so it can fire more than once per load; a main-frame load error also
 * fires it and closes the dialog.
 */
package com.dallerel.android.core.webview

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dallerel.android.core.R
import com.dallerel.library.webview.BaseHostedJsApi
import com.dallerel.library.webview.WebviewConfig
import com.xl.basic.coreutils.android.ScreenUtil
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.xlui.dialog.SafeDialogFragment
import wendu.dsbridge.DWebView

class WebDialogFragment : SafeDialogFragment() {
    companion object {
        const val TAG = "TPWebViewDialog"
        /**
         * Fragment-manager tag that both helpers use to find the current instance, which keeps
         * these helpers down to a single dialog per activity.
         */
        const val DIALOG_TAG = "TPWebViewDialog"
        const val ARG_URL = "url"
        const val ARG_H5_EXTRA_DATA = "h5_extra_data"

        @JvmStatic
        fun openWebDialogInActivity(activity: FragmentActivity?, url: String, h5ExtraData: String?, jsApi: BaseHostedJsApi<WebDialogFragment>?) {
            activity ?: return
            (activity.supportFragmentManager.findFragmentByTag(DIALOG_TAG) as DialogFragment?)?.dismissAllowingStateLoss()
            WebDialogFragment.newInstance(url, h5ExtraData).also {
                // jsApi is set on the instance rather than stored in arguments, so a fragment
                // recreated by the system has it null and falls back to the WebviewConfig factory
                // in initViews.
                it.jsApi = jsApi
            }.show(activity.supportFragmentManager, DIALOG_TAG)
        }
        @JvmStatic
        fun dismissWebDialogInActivity(activity: FragmentActivity?) {
            activity ?: return
            (activity.supportFragmentManager.findFragmentByTag(DIALOG_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }


        /**
         * Both values go into arguments so they survive recreation; a null jsonParams is stored as
         * null, and h5ExtraData then returns null.
         */
        fun newInstance(url: String, jsonParams: String? = null): WebDialogFragment {
            return WebDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_H5_EXTRA_DATA, jsonParams)
                }
            }
        }
    }

    init {
        // Set in init so the style is in place before the dialog is created; STYLE_NO_FRAME drops
        // the default dialog frame.
        setStyle(STYLE_NO_FRAME, R.style.TPWebViewDialogFragmentStyle)
        isCancelable = true
    }

    /**
     * The chrome client copies this value when the views are built, so set it before the view is
     * created. The WebViewClient reads the field live on each event.
     */
    var callback: GameWebViewCallBack? = null
    var jsApi: BaseHostedJsApi<WebDialogFragment>? = null
    private var url: String? = null
    /**
     * Read from arguments on every access rather than cached.
     */
    val h5ExtraData: String?
        get() = arguments?.getString(ARG_H5_EXTRA_DATA)

    interface GameWebViewCallBack {
        fun onPageFinished()
    }

    private class GameWebChromeClient(
        private val callback: GameWebViewCallBack?
    ) : WebChromeClient() {
        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            // Progress 100 is reported independently of WebViewClient.onPageFinished, so a
            // listener may see two completion calls for one load.
            if (newProgress == 100) {
                callback?.onPageFinished()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(ARG_URL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.layout_tp_web_dialog_fragment, container)
        initViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sizes the container to the full screen width and height, so the dialog covers the whole
        // display.
        val containerView = view.findViewById<ViewGroup>(R.id.container)
        val params = containerView.layoutParams
        params.width = ScreenUtil.getScreenWidth(activity)
        params.height = ScreenUtil.getScreenHeight(activity)
        containerView.layoutParams = params

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews(rootView: View) {
        val dWebView = rootView.findViewById<DWebView>(R.id.webView)

        // A transparent view and a zero-alpha background let the dialog's content show through
        // until the page paints.
        dWebView.setBackgroundColor(Color.TRANSPARENT)
        dWebView.background.alpha = 0
        dWebView.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            // 禁止js打开新的窗口
            javaScriptCanOpenWindowsAutomatically = false
            // webview不开启文件IO
            setAllowFileAccess(false)
            setSupportZoom(false)
            setBuiltInZoomControls(false)
            setUseWideViewPort(true)

            // 禁用新建页面能力
            setSupportMultipleWindows(false)
            // 不需要使用Cache
            setAppCacheEnabled(false)
            setUserAgentString(TPAppWebView.appendUserAgent(userAgentString))
        }


        // An explicitly supplied jsApi takes precedence; host is assigned before the object is
        // registered so bridge calls can reach this fragment.
        jsApi?.let {
            it.host = this
            dWebView.addJavascriptObject(it, null)
        }

        // Fallback path: if the factory also returns null, the page runs with no JS object
        // registered.
        if (jsApi == null) {
            WebviewConfig.getInstance().createJsApi<WebDialogFragment>(this)?.let {
                (it as BaseHostedJsApi<WebDialogFragment>).host = this
                dWebView.addJavascriptObject(it, null)
            }
        }

        dWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Navigations and redirects continue in this WebView to the requested address.
                return false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel() // ssl错误时停止加载

            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // url here is the fragment's field, the page the dialog opened, not the failing
                // request's address.
                var msg = "onReceivedError: $url"
                // errorCode and description on WebResourceError need API 23, so older devices log
                // only the URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    msg += "; error:${error?.errorCode} ${error?.description}"
                }
                XLLog.d(DIALOG_TAG, msg)

                // Only main-frame failures close the dialog; failed subresources are just logged.
                // The callback runs first, so the listener learns that loading ended before
                // dismissal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request?.isForMainFrame == true) {
                    callback?.onPageFinished()
                    this@WebDialogFragment.dismissAllowingStateLoss()
                }
            }

            // The url parameter shadows the fragment field and is the page that finished loading.
            override fun onPageFinished(view: WebView?, url: String?) {
                XLLog.d(DIALOG_TAG, "onPageFinished: $url")
                view?.let {
                    it.visibility = View.VISIBLE
                }
                callback?.onPageFinished()
                dismissLoading()
            }
        }

        dWebView.webChromeClient = WebDialogFragment.GameWebChromeClient(callback)

        // If the fragment was created without arguments, url is null here.
        dWebView.loadUrl(url)

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    fun dismissLoading(){
        // Looks up through view, so nothing happens if the view has already been destroyed.
        val progressView = view?.findViewById<View>(R.id.progress_bar)
        progressView?.let { it.visibility = View.GONE }
    }
}
