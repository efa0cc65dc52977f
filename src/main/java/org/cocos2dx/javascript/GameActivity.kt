/*
 * Hosts a full-screen web game page inside a CustomWebView and wires the activity lifecycle into
 * it, resuming, pausing and destroying the view along with the activity. Back presses go first to
 * the page's script bridge, then to the web history, and finally to an exit confirmation dialog. A
 * connectivity broadcast receiver, registered in onCreate and unregistered in onDestroy, triggers
 * network tips while the activity is resumed or the network is up. Startup also shows a delayed
 * forced-exit dialog when IPLimitUtils reports the IP as limited, and runs an app update check
 * through an UpgradePresenter observing the lifecycle.
 */
package org.cocos2dx.javascript

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.ValueCallback

import com.go.teenpatti.win.R
import com.dallerel.android.app.iplimit.IPLimitUtils
import com.dallerel.android.center.GameHallActivity
import com.dallerel.android.center.UpgradePresenter
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.GameCoreModuleImpl
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.games.webview.GameFullScreenBaseActivity
import com.dallerel.android.core.games.webview.custom.CustomWebView
import com.dallerel.android.core.util.LanguageUtils
import com.dallerel.android.util.AppUtil
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.coreutils.misc.UriUtil
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.share.teenpatti.ShareConst
import com.xl.basic.share.teenpatti.ShareHelper
import com.xl.basic.xlui.dialog.XLBasicAlertDialog

import org.json.JSONObject

class GameActivity : GameFullScreenBaseActivity() {
    /**
     * Set true in onResume and false in onPause, and read by the connectivity receiver to decide
     * whether to run a network check.
     */
    private var mIsActivityResume = false
    private var mNetworkCheckReceiver: BroadcastReceiver? = null
    private var mUpgradePresenter: UpgradePresenter? = null

    private var mWebView: CustomWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the full-screen mode is already set when the base
        // activity creates its window.
        setFullScreenMode()
        super.onCreate(savedInstanceState)

        // Created before the startup calls below and later attached to the lifecycle, so the
        // update check can follow activity state.
        mUpgradePresenter = UpgradePresenter()
        initViews()

        // 主动检查网络
        addNetworkCheck()
        checkIPLimited()

        GameCoreModuleImpl.initXBase(this)
        AccountUtils.initLoginKickoutMonitor(this)
        mUpgradePresenter?.also {
            lifecycle.addObserver(it)
            it.checkAppUpdate(this)
        }
    }

    override fun onResume() {
        mIsActivityResume = true
        super.onResume()
        mWebView?.onResume()
        // The 500 ms delay is passed to AppUtil.checkNetworkTip, so the tip check runs shortly
        // after each resume rather than at once.
        checkNetwork(500)
    }

    override fun onPause() {
        mIsActivityResume = false
        super.onPause()
        mWebView?.onPause()
    }

    override fun onDestroy() {
        // Unregisters the receiver that addNetworkCheck registered in onCreate, before the base
        // class tears the activity down.
        removeNetworkCheck()
        super.onDestroy()
        mUpgradePresenter?.also {
            lifecycle.removeObserver(it)
        }
        mWebView?.destroy()
        // Cleared after destroy so later null-safe calls on the view do nothing.
        mWebView = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share request code is forwarded to the share helper. Every result still goes to
        // the core module first.
        if (requestCode == ShareConst.SHARE_REQUEST_CODE) {
            ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The non-null assertion throws if the system passes a null context; otherwise
        // LanguageUtils wraps the context before the base class attaches it.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase!!))
    }

    override fun onBackPressed() {
        // A true result means the script bridge took the event, and its callback decides later
        // whether to fall back to handleOnBackPressedAfterJs.
        val jsIntercept = canInterceptOnBackPressedByJs()
        if (!jsIntercept) {
            handleOnBackPressedAfterJs()
        }
    }

    private fun handleOnBackPressedAfterJs() {
        if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
        } else {
            // showExitDlgAlertDialog returns true in every case, so the dialog's confirm button,
            // not super.onBackPressed, is what ends the activity.
            if (!showExitDlgAlertDialog()) {
                super.onBackPressed()
            }
        }
    }

    private fun initViews() {
        setContentView(R.layout.activity_tp_game_hall)

        mWebView = findViewById(R.id.web_view)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mWebView?.also {
            it.setScriptCrashReport(true)
            // Appends app_name, URL-encoded from the string resource, as a query parameter to
            // MANI_GAME_URL before loading the page.
            it.loadUrl(UriUtil.appendQueryString(MANI_GAME_URL, "app_name=" + UriUtil.encodeURIComponent(getString(one.library.auth.R.string.app_name))))
        }
        // The bridge is created on the inner web view first and then registered to it, and only
        // after that is old JavaScript removed.
        mWebView?.also { webView ->
            webView.jsBridge?.createDSBridge(webView.getWebView())

            mWebView?.jsBridge?.also { bridge ->
                bridge.registerToWebView(webView.getWebView())
            }

            mWebView?.removeOldJavascript()
        }
    }

    private fun canInterceptOnBackPressedByJs(): Boolean {
        mWebView?.also { webView ->
            webView.jsBridge?.also {
                XLLog.d(TAG, "canInterceptOnBackPressedByJs")
                val callback = object : ValueCallback<Boolean> {
                    override fun onReceiveValue(result: Boolean) {
                        XLLog.d(TAG, "canInterceptOnBackPressedByJs: $result")
                        // 如果js不拦截，再走回退逻辑
                        if (!result && !AndroidUtil.isActivityFinishingOrDestroyed(this@GameActivity)) {
                            handleOnBackPressedAfterJs()
                        }
                    }
                }
                val json = JSONObject()
                // The payload sent to the page is {"backPressType":1}, which the page's handler
                // reads.
                json.put("backPressType", 1)
                return it.canInterceptOnBackPressed(json.toString(), callback)
            }
        }

        // Reached when there is no web view or no bridge, so the back press goes straight to the
        // native handling.
        return false
    }

    private fun checkIPLimited() {
        if (IPLimitUtils.isIPLimited()) {
            // Waits 400 ms on the UI thread, then shows the forced-exit dialog only if the
            // activity is still alive.
            XLThreadPool.executeOnUiThreadDelayed({
                if (!AndroidUtil.isActivityFinishingOrDestroyed(this)) {
                    IPLimitUtils.showForceExitDialog(this)
                }
            }, 400)
        }
    }

    private fun addNetworkCheck() {
        // The receiver object is built only once, but registerReceiver runs on every call with a
        // filter for CONNECTIVITY_ACTION.
        if (mNetworkCheckReceiver == null) {
            mNetworkCheckReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    intent.also {
                        if (TextUtils.equals(it.action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                            // 当前app处于前台，或者网络可用时，触发网络检查的逻辑
                            if (mIsActivityResume || NetworkHelper.isNetworkAvailable(context)) {
                                checkNetwork(0)
                            }
                        }
                    }
                }
            }
        }

        registerReceiver(mNetworkCheckReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun checkNetwork(delayed: Long) {
        AppUtil.checkNetworkTip(this, delayed)
    }

    private fun removeNetworkCheck() {
        unregisterReceiver(mNetworkCheckReceiver)
    }

    private fun showExitDlgAlertDialog(): Boolean {
        XLBasicAlertDialog(this).also {
            it.setCanceledOnTouchOutside(false)
            it.setTitle(R.string.exit_app_dlg_msg)
            it.setMessage("")
            it.setCancelButtonText(R.string.dialog_button_text_cancel)
            it.setConfirmButtonText(R.string.dialog_button_text_confirm)
            // Cancel and back-key cancellation both only dismiss; touches outside are ignored
            // because of setCanceledOnTouchOutside(false).
            it.setOnClickCancelButtonListener { dialog, which ->
                dialog?.dismiss()
            }
            it.setOnClickConfirmButtonListener { dialog, which ->
                dialog?.dismiss()
                // Confirming is the only path in this dialog that finishes the activity.
                finish()
            }
            it.setOnCancelListener { dialog ->
                dialog?.dismiss()
            }
        }.show()
        return true
    }

    companion object {
        /**
         * Logs from this activity are tagged with the simple name of GameHallActivity.
         */
        val TAG: String = GameHallActivity::class.java.simpleName

        const val MANI_GAME_URL = "https://games.example/play/teen-patti/"
    }
}
