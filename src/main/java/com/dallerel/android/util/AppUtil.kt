/*
 * Gathers app-wide helpers for leaving the app, opening browser, settings and Play Store screens,
 * showing network and web dialogs, and syncing cookies. The only state is the cached process name.
 * openInBrowser, goNetworkSettings and gotoGP resolve their intent before starting it, so a device
 * with no matching app does nothing. closeApp finishes every tracked activity and then kills the
 * process on the main looper 300 ms later. The web dialog helpers post their work to the main
 * thread. The phone-state dialog either re-runs the splash permission check or sends the user to
 * settings, and it closes the app on cancel.
 */
package com.dallerel.android.util

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.dallerel.android.R
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.webview.GameWebJsApi
import com.dallerel.android.core.webview.WebDialogFragment
import com.dallerel.android.launch.Splash2Activity
import com.dallerel.android.launch.showPermissionWithPermissionCheck
import com.dallerel.android.report.AppReporter
import com.dallerel.android.ui.widget.NetworkErrorDialogFragment
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.xlui.dialog.XLBasicAlertDialog

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

import kotlin.jvm.JvmStatic

import one.library.basektx.utils.ActivityHolder
import one.library.framework.executor.TaskExecutorManager
import one.library.framework.utils.NetworkUtils
import one.library.logger.Logger

/**
 * 应用工具类
 */
object AppUtil {

    /**
     * Log tag passed to Logger.error in this object.
     */
    private val TAG = "AppUtil"
    /**
     * An empty value means not yet resolved, so the lookup runs again on every call until a
     * non-empty name is found.
     */
    private var PROCESS_NAME: String = "" //进程名


    fun getCurrentProcessName() :String {
        if (PROCESS_NAME.isEmpty()) {
            var reader: BufferedReader? = null
            try {
                val file = File("/proc/" + Process.myPid() + "/" + "cmdline")
                reader = BufferedReader(FileReader(file))
                // An empty cmdline makes readLine return null, and the !! throws; the catch below
                // takes it, so the name stays empty and the API 28 fallback can apply.
                PROCESS_NAME = reader.readLine()!!.trim { it <= ' ' }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing runs in finally so the reader is released even when reading throws.
                try {
                    reader?.close()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }
            // Where /proc holds no entry for this process (e.g. a JVM host), the framework has the
            // name from API 28.
            if (PROCESS_NAME.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PROCESS_NAME = Application.getProcessName()
            }
        }
        return PROCESS_NAME
    }

    /**
     * 在浏览器中打开指定的url链接
     * @param context 上下文
     * @param url url
     */
    fun openInBrowser(context: Context, url: String) {
        // An empty URL returns before Uri.parse and resolution.
        if (TextUtils.isEmpty(url)) {
            return
        }

        val urlUri = Uri.parse(url)
        val browserIntent = Intent(Intent.ACTION_VIEW, urlUri)
        // A null result means no app handles ACTION_VIEW for this URI, and skipping startActivity
        // avoids ActivityNotFoundException.
        val resolvedActivity = browserIntent.resolveActivity(context.packageManager)
        if (resolvedActivity != null) {
            context.startActivity(browserIntent)
        }
    }

    /**
     * 关闭app
     */
    fun closeApp() {
        try {
            // The kill is delayed on the main looper, so when this runs on the main thread
            // finishAllActivity below completes before the process dies.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed(Runnable {
                try {
                    // Saves the foreground end time right before the kill, so that reporting sees
                    // the session end.
                    AppReporter.saveForegroundEndTime(XLApplicationBase.getContext());
                    Process.killProcess(Process.myPid())
                } catch (e: Exception) {
                    Logger.error(TAG, e.message)
                }
            }, 300)
            // Called after scheduling, so the kill is already queued even if finishing throws and
            // is logged.
            ActivityHolder.getInstance().finishAllActivity()
        } catch (e: Exception) {
            Logger.error(TAG, e.message)
        }
    }

    /**
     * 前往 Wifi 设置界面
     */
    fun goNetworkSettings(activity: Activity?) {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // Does nothing when the activity is null or no app handles Wi-Fi settings.
        if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /**
     * 前往系统设置界面
     * **/
    fun goMainSetting() {
        // Unlike goNetworkSettings, the intent is not resolved first, and a null current activity
        // means nothing starts.
        val activity = ActivityHolder.getInstance().getCurrentActivity()
        val intent = Intent(Settings.ACTION_SETTINGS)

        activity?.startActivity(intent)
    }

    /**
     * 检查网络可用性提示
     * @param delayed 延迟ms
     */
    fun checkNetworkTip(activity: FragmentActivity?, delayed: Long) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // With a delay, any visible dialog is dismissed now and the check is repeated later.
            // With delayed 0 or less the dialog shows at once.
            if (delayed > 0) {
                NetworkErrorDialogFragment.dismissDialogInActivity(activity)
                XLThreadPool.getMainHandler().postDelayed({
                    // Shows only if still offline and the fragment manager has not saved state. A
                    // null activity also passes, because the safe call yields null, which is not
                    // true.
                    if (!NetworkUtils.isNetworkAvailable() && activity?.supportFragmentManager?.isStateSaved != true) {
                        NetworkErrorDialogFragment.showDialogInActivity(activity)
                    }
                }, delayed)
            } else {
                NetworkErrorDialogFragment.showDialogInActivity(activity)
            }
        } else {
            // Online dismisses any dialog left from an earlier offline check.
            NetworkErrorDialogFragment.dismissDialogInActivity(activity)
        }
    }

    /**
     * 同步Cookie
     * @param domainArray 域名数组
     * @param cookies cookie列表
     */
    fun syncCookie(context: Context, domainArray: Array<String>, cookies: List<String>?) {
        Logger.debug("syncCookie begin")
        AccountUtils.syncCookie(context, domainArray, cookies)
        Logger.debug("syncCookie end")
    }

    /**
     * 弹出webView 窗口
     */
    fun openWebDialog(webUrl: String, jsonParams: String? = null) {
        // The current activity is read when the posted task runs on the main thread, not when this
        // is called.
        TaskExecutorManager.getInstance().postToMainThread {
            val currentActivity = ActivityHolder.getInstance().getCurrentActivity()
            openWebDialog(currentActivity!!, webUrl, jsonParams)
        }
    }

    /**
     * 弹出webView 窗口
     */
    fun openWebDialog(activity: Activity, webUrl: String, jsonParams: String? = null) {
        TaskExecutorManager.getInstance().postToMainThread {
            // The cast requires a FragmentActivity, and each dialog gets its own new GameWebJsApi.
            WebDialogFragment.openWebDialogInActivity(activity as FragmentActivity, webUrl, jsonParams, GameWebJsApi())
        }
    }

    /**
     * 前往 Google Play 界面
     * @param context 上下文
     * @param packageName 包名
     */
    fun gotoGP(context: Context, packageName: String) {
        try {
            val marketIntent = Intent(Intent.ACTION_VIEW)
            // The market URI is pinned to the Play Store package, so it resolves only when that
            // app is installed.
            marketIntent.data = Uri.parse("market://details?id=$packageName")
            marketIntent.setPackage(AppConstants.GOOGLE_PLAY)
            val resolvedActivity = marketIntent.resolveActivity(context.packageManager)
            if (resolvedActivity != null) {
                context.startActivity(marketIntent)
            } else {
                // Fallback that opens the same listing as an https page in any app that handles
                // it.
                val webIntent = Intent(Intent.ACTION_VIEW)
                val googlePlayUrl = "https://play.google.com/store/apps/details?id=$packageName"
                webIntent.data = Uri.parse(googlePlayUrl)

                if (webIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(webIntent)
                }
            }
        } catch (e: ActivityNotFoundException) {
            Logger.error(TAG, "GoogleMarket Intent not found")
        }
    }

    /**
     * Exposes the method as a static on AppUtil for Java callers.
     */
    @JvmStatic
    fun showReadPhoneStateDialog(appActivity: Splash2Activity, goSetting: Boolean = false) {
        // The app label is read from resources and built into the message, for example "Allow
        // TeenPatti to access your phone."
        val appName = appActivity.getString(R.string.app_name)
        XLBasicAlertDialog.buildAlertDialog(appActivity,
                object : XLBasicAlertDialog.ConfigDialogAction {
                    override fun onConfigDialogAction(dialog: XLBasicAlertDialog) {
                        dialog.setTitleHidden(true)
                        dialog.setMessage("Allow $appName to access your phone.")
                        dialog.setOnClickConfirmButtonListener(DialogInterface.OnClickListener { _, _ ->
                            if (goSetting) {
                                // goSetting true opens system settings and then shuts the app
                                // down, while false calls showPermissionWithPermissionCheck on the
                                // splash activity.
                                AppUtil.goMainSetting()
                                closeApp()
                            } else {
                                appActivity.showPermissionWithPermissionCheck()
                            }
                        })
                        // Declining closes the app.
                        dialog.setOnClickCancelButtonListener(DialogInterface.OnClickListener { _, _ ->
                            AppUtil.closeApp()
                        })
                        // Back and outside taps cannot dismiss the dialog, so the user has to pick
                        // one of the two buttons.
                        dialog.setCancelable(false)
                        dialog.setConfirmButtonText(R.string.dialog_button_text_confirm)
                        dialog.setCancelButtonText(R.string.dialog_button_text_cancel)
                    }
                }).show()
    }
}
