/*
 * Full-screen activity that hosts the game hall page in a CustomWebView. onCreate switches to full
 * screen before super.onCreate, then loads a bundled asset page and wires up the JS bridge. It
 * also registers a connectivity receiver, runs the IP-limit check and attaches an UpgradePresenter
 * as a lifecycle observer. The receiver and observer are released in onDestroy. A back press is
 * offered to the page's JS first; only if JS declines does the exit confirmation dialog appear.
 * The activity closes when the dialog's confirm button calls finish().
 */
package com.dallerel.android.center

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.ValueCallback

import com.dallerel.android.R
import com.dallerel.android.app.iplimit.IPLimitUtils
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.GameCoreModuleImpl
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.games.webview.GameFullScreenBaseActivity
import com.dallerel.android.core.games.webview.custom.CustomWebView
import com.dallerel.android.core.util.LanguageUtils
import com.dallerel.android.pay.BigFunUtil
import com.dallerel.android.util.AppUtil
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.share.teenpatti.ShareConst
import com.xl.basic.share.teenpatti.ShareHelper
import com.xl.basic.xlui.dialog.XLBasicAlertDialog

import org.json.JSONObject

/**
 *@Description 游戏大厅
 */
class GameHallActivity : GameFullScreenBaseActivity() {
    private var mUpgradePresenter: UpgradePresenter? = null

    /**
     * Set before super.onResume and cleared before super.onPause; the network receiver reads it to
     * decide whether to prompt.
     */
    private var mIsActivityResume = false
    private var mWebView: CustomWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在super.onCreate之前调用
        setFullScreenMode()

        super.onCreate(savedInstanceState)
        mUpgradePresenter = UpgradePresenter()
        initViews()
        addNetworkCheck()
        checkIPLimited()
        GameCoreModuleImpl.initXBase(this)
        AccountUtils.initLoginKickoutMonitor(this)
        mUpgradePresenter?.let {
            lifecycle.addObserver(it)
            it.checkAppUpdate(this)
        }
    }

    override fun onResume() {
        mIsActivityResume = true
        super.onResume()
        mWebView?.onResume()
        // Each resume rechecks the network after a 500 ms delay, in case connectivity changed
        // while the activity was in the background.
        checkNetwork(500L)
    }

    override fun onPause() {
        mIsActivityResume = false
        super.onPause()
        mWebView?.onPause()
    }

    override fun onDestroy() {
        removeNetworkCheck()
        super.onDestroy()
        mUpgradePresenter?.let {
            lifecycle.removeObserver(it)
        }
        // The web view is destroyed after super.onDestroy, and the field is cleared so later
        // callbacks using mWebView?. do nothing.
        mWebView?.destroy()
        mWebView = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share request code is passed to ShareHelper; the core module and BigFunUtil
        // receive every result.
        if (requestCode == ShareConst.SHARE_REQUEST_CODE) {
            ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data)
        }
        BigFunUtil.onActivityResult(requestCode, data)
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase!! throws if the framework passes null; the context is wrapped so the chosen app
        // language applies to resources.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase!!))
    }

    override fun onBackPressed() {
        // This returns true whenever the bridge exists, because the real answer arrives later in
        // the JS callback; the fallback then runs from there.
        if (canInterceptOnBackPressedByJs()) {
            // JS拦截
            return
        }

        handleOnBackPressedAfterJs()
    }

    private fun handleOnBackPressedAfterJs() {
        // showExitDlgAlertDialog always returns true, so the dialog replaces the default back
        // behaviour and the activity closes only through its confirm button.
        if (showExitDlgAlertDialog()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * 初始化View
     */
    private fun initViews() {
        setContentView(R.layout.activity_tp_game_hall)

        mWebView = findViewById(R.id.web_view)
        // 防止息屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mWebView?.apply {
            // 开启脚本错误上报
            setScriptCrashReport(true)
            loadUrl("file:///android_asset/games/platform/web-mobile/index.html?rt=GameHallScene")
        }

        mWebView?.let {
            // 注册js原生桥接类
            it.jsBridge?.createDSBridge(it.webView)
        }
        mWebView?.let {
            // 注册js原生桥接
            it.jsBridge?.registerToWebView(it.webView)
        }
    }

    /**
     * 是否拦截onBackPressed
     * true:拦截
     */
    private fun canInterceptOnBackPressedByJs(): Boolean {
        // With no web view or bridge, the elvis falls through to false and onBackPressed handles
        // the press at once.
        return mWebView?.jsBridge?.let { bridge ->
            XLLog.d(TAG, "canInterceptOnBackPressedByJs")
            val callback = object : ValueCallback<Boolean> {
                override fun onReceiveValue(value: Boolean) {
                    XLLog.d(TAG, "canInterceptOnBackPressedByJs: $value")
                    // A false value means the page did not consume the press. The finishing check
                    // stops the dialog from opening on an activity that is already closing, since
                    // the reply comes back asynchronously.
                    if (!value && !AndroidUtil.isActivityFinishingOrDestroyed(this@GameHallActivity)) {
                        handleOnBackPressedAfterJs()
                    }
                }
            }

            val json = JSONObject().apply {
                // 物理返回
                put("backPressType", 1)
            }
            bridge.canInterceptOnBackPressed(json.toString(), callback)
        } ?: false
    }

    private fun checkIPLimited() {
        if (IPLimitUtils.isIPLimited()) { // 该IP属于限制IP
            // The force-exit dialog is posted 400 ms later, and the activity state is checked
            // again because it may have finished during the delay.
            XLThreadPool.executeOnUiThreadDelayed({
                if (AndroidUtil.isActivityFinishingOrDestroyed(this)) {
                    return@executeOnUiThreadDelayed
                }
                IPLimitUtils.showForceExitDialog(this)
            }, 400L)
        }
    }

    private var mNetworkCheckReceiver: BroadcastReceiver? = null

    private fun addNetworkCheck() {
        // The receiver object is built only once; it is registered in onCreate and unregistered in
        // onDestroy.
        if (mNetworkCheckReceiver == null) {
            mNetworkCheckReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver reacts only to connectivity broadcasts, and only while resumed
                    // or when a network is available, so a dropped connection in the background
                    // shows no tip until onResume checks again.
                    if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.action)
                        && (mIsActivityResume || NetworkHelper.isNetworkAvailable(context))) {
                        checkNetwork(0L);
                    }
                }
            }
        }
        // 添加网络切换监听
        registerReceiver(mNetworkCheckReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun checkNetwork(delayed: Long) {
        AppUtil.checkNetworkTip(this, delayed)
    }

    private fun removeNetworkCheck() {
        // This must pair with the registration in addNetworkCheck; unregistering a receiver that
        // was never registered makes Android throw.
        unregisterReceiver(mNetworkCheckReceiver)
    }

    private fun showExitDlgAlertDialog(): Boolean {
        // The dialog cannot be dismissed by an outside touch. Cancel and back both just dismiss
        // it, while confirm dismisses it and finishes the activity.
        XLBasicAlertDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setTitle(R.string.exit_app_dlg_msg)
            setMessage("")
            setCancelButtonText(R.string.dialog_button_text_cancel)
            setConfirmButtonText(R.string.dialog_button_text_confirm)
            setOnClickCancelButtonListener { dialog, _ ->
                dialog?.dismiss()
            }
            setOnClickConfirmButtonListener { dialog, _ ->
                dialog?.dismiss()
                finish()
            }
            setOnCancelListener { dialog -> dialog?.dismiss() }
        }.show()
        return true
    }

    companion object {
        val TAG: String = GameHallActivity::class.java.simpleName
    }
}
