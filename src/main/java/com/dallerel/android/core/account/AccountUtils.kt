/*
 * Sends the user to the login screen, keeps WebView cookies in step with the login state, and logs
 * the user out. Every login intent targets TPLoginActivity2 and carries the page source under
 * key_page_from, plus an optional PendingIntent for after login. Logout calls the login manager,
 * then on the UI thread resets the stored user type and, when a context is given, reopens the
 * login screen.
 */
package com.dallerel.android.core.account

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.fragment.app.FragmentActivity
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.R
import com.dallerel.android.core.account.login.LoginKickoutFragment
import com.dallerel.android.core.account.login.TPLoginActivity2
import com.dallerel.android.core.games.protocol.CallbackReceiver
import com.dallerel.android.core.scheme.AppSchemeDispatch
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.xlui.widget.toast.XLToast
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object AccountUtils {

    private val loginActivityClass: Class<out Activity>
        get() = TPLoginActivity2::class.java

    @JvmStatic
    fun checkAndAccountLogin(context: Context, from: String): Boolean {
        val accountManager = GameCoreModule.getInstance().accountManager!!
        // Only an account login whose token carries a user id counts. A guest login, or a token
        // without a userId, opens the login screen and returns false.
        if (accountManager.isAccountLogin && accountManager.isCurrentTokenExistsUserId()) {
            return true
        } else {
            val intent = Intent(context, loginActivityClass)
            intent.putExtra("key_page_from", from)
            startActivity(context, intent)
            return false;
        }
    }

    /**
     * 跳转登录界面意图
     *
     * @param jumpIntent 默认登录之后跳转动作
     * @param needAccount 默认跳转动作是否需要账号登录
     */
    @JvmStatic
    @JvmOverloads
    fun intentForLogin(context: Context, jumpIntent: Intent? = null, needAccount: Boolean = true, from: String? = null): Intent {
        val intent = Intent(context, loginActivityClass)
        intent.putExtra("key_page_from", from)
        if (jumpIntent != null) {
            val pendingIntent = PendingIntent.getActivity(context, 0, jumpIntent, 0)
            // needAccount only chooses which extra key carries the PendingIntent; the login
            // activity decides how each key is used.
            if (needAccount) {
                intent.putExtra("PendingIntentOnLoginAccount", pendingIntent)
            } else {
                intent.putExtra("PendingIntentOnLogin", pendingIntent)
            }
        }
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * 跳转登录界面意图
     *
     * @param jumpIntent 默认登录之后跳转动作
     * @param autoLogin 是否自动拉起记录信息登录
     * @param autoGuest 是否自动游客登录
     */
    @JvmStatic
    @JvmOverloads
    fun intentForLoginLaunch(
        context: Context,
        jumpIntent: Intent? = null,
        autoLogin: Boolean = true,
        autoGuest: Boolean = false,
        from: String? = null
    ): Intent {
        // needAccount is fixed to false here. from is written on the next line because
        // intentForLogin is called without it.
        val intent = intentForLogin(context, jumpIntent, false)
        intent.putExtra("key_page_from", from)
        intent.putExtra("auto_login", autoLogin)
        intent.putExtra("auto_guest_login", autoGuest)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    private fun startActivity(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun initLoginKickoutMonitor(activity: Activity) {
        if (activity is FragmentActivity) {
            LoginKickoutFragment.initKickoutMonitor(activity)
        }
    }

    @JvmStatic
    fun syncCookie(context: Context, domainArray: Array<String>, cookies: List<String>?) {
        // Below API 21, CookieSyncManager must be created before cookies change so that the sync
        // at the end works; from API 21 on, flush does the persisting.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context)
        }
        val cookieManager = CookieManager.getInstance()
        //允许接受 Cookie
        cookieManager.setAcceptCookie(true)
        //移除会话 Cookie
        if (Build.VERSION.SDK_INT < 21) {
            cookieManager.removeSessionCookie()
        } else {
            cookieManager.removeSessionCookies(null)
        }
        // Every cookie is written to every domain, so two domains and three cookies give six
        // setCookie calls. A null list leaves only the session-cookie removal.
        cookies?.apply {
            for (domain in domainArray) {
                for (cookie in this) {
                    cookieManager.setCookie(domain, cookie)
                }
            }
        }
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    /**
     * 用户登出
     *
     * @param context     视图上下文
     * @param from        页面来源
     * @param onSuccess   登出成功回调
     * @param onFailure   登出失败回调
     * @param jumpToMain  登录界面返回跳转主界面
     * @param needLogin   登出成功回到登录界面
     */
    @JvmStatic
    fun doUserLogout(
        context: Context?, from: String?,
        onSuccess: Runnable?, onFailure: Runnable? = null,
        jumpToMain: Boolean = true, needLogin: Boolean = true
    ) {
        // With no network, logout is not attempted and only onFailure runs. A null context skips
        // this check and goes straight to logout.
        if (context != null && !NetworkHelper.isNetworkAvailable(context)) {
            XLToast.showNoNetworkToast(context)
            onFailure?.run()
            return
        }
        val accountManager = GameCoreModule.getInstance().accountManager!!
        // This is read before logout starts, so whether a toast shows depends on whether the user
        // was a guest at the time of the call.
        val needTip = !accountManager.isGuestLogin
        accountManager.loginManager.logout(object : CallbackReceiver {
            override fun onProgress(data: JSONObject?) {
            }

            override fun onComplete(data: JSONObject?) {
                XLThreadPool.executeOnUiThread {
                    // A null result from logout counts as failure; any non-null object counts as
                    // success.
                    if (data != null) {
                        accountManager.userInfoManager.saveUserType(-1, 0)
                        if (needTip) {
                            XLToast.showToast(context, R.string.tp_settings_logout_success)
                        }
                        if (context != null) {
                            var jumpIntent: Intent? = null
                            if (jumpToMain) {
                                jumpIntent = AppSchemeDispatch.resolveJumpIntent(context, Uri.parse("tpboss://dallerel.com/main"), null)
                            }
                            // jumpIntent stays null when jumpToMain is false, so the login screen
                            // then gets no follow-up action.
                            val loginIntent = intentForLogin(context, jumpIntent, false, from)
                            context.startActivity(loginIntent)
                        }
                        onSuccess?.run()
                    } else {
                        if (needTip) {
                            XLToast.showToast(context, R.string.tp_settings_logout_failed)
                        }
                        onFailure?.run()
                    }
                }
            }
        })
    }
}
