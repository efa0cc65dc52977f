/*
 * Transparent login screen that chooses a sign-in path as soon as it is created. onCreate reads
 * the launch extras, then reports success for a valid existing session, starts guest sign-in, or
 * starts the account flow. Results come back through CallbackReceiver callbacks. Both
 * onSignInSuccess and onSignInFailure hide the loading layout on the UI thread and then finish the
 * activity, so the screen never waits for the user's choice.
 */
package com.dallerel.android.core.account.login

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.R
import com.dallerel.android.core.account.AccountManager
import com.dallerel.android.core.account.login.report.LoginPageReport
import com.dallerel.android.core.games.protocol.CallbackReceiver
import com.xl.basic.coreutils.android.StatusBarUtil
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.xlui.widget.toast.XLToast

import org.json.JSONObject

class TPSilentLoginActivity : AppCompatActivity() {
    companion object {
        val TAG: String = TPSilentLoginActivity::class.java.simpleName
    }

    /**
     * The source page from "key_page_from", which handleIntent sets before the page-show report.
     */
    private var mFrom: String? = null

    var accountManager: AccountManager? = GameCoreModule.getInstance().accountManager

    private fun loginManager(): LoginManager? {
        return accountManager?.loginManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tp_silent_login)

        // This must run before reportLoginPageShow at the end of onCreate, which reads mFrom.
        handleIntent()

        val isAutoLogin = intent.getBooleanExtra("auto_login", false)
        val isAutoGuestLogin = intent.getBooleanExtra("auto_guest_login", false)

        val accountManager = accountManager
        if (accountManager != null) {
            val isTokenExistsUserId = accountManager.isCurrentTokenExistsUserId()
            val hasLoginUser = accountManager.hasLoginUser()
            XLLog.d(TAG, "Start Login Activity: hasLoginUser = " +
                "$hasLoginUser, isTokenExistsUserId = $isTokenExistsUserId, " +
                "isAutoLogin = $isAutoLogin, isAutoGuestLogin = $isAutoGuestLogin")
            // The else branch means every launch with an account manager ends either in an
            // immediate success or in a sign-in attempt.
            when {
                isAutoLogin && accountManager.hasLoginUserAndTokenValid() -> {
                    // Finishes at once with an empty JSON and a null source, without any network
                    // call from this class.
                    onSignInSuccess(JSONObject(), null)
                }
                isAutoGuestLogin && !accountManager.hasLoginUser() -> {
                    callSignInWithGuest(true)
                }
                else -> {
                    callSignInWithAccount()
                }
            }
        }

        // This runs even when accountManager is null; in that case no sign-in starts and the
        // screen stays open.
        LoginPageReport.reportLoginPageShow(mFrom)
    }

    private fun handleIntent() {
        intent?.run {
            mFrom = getStringExtra("key_page_from")
        }
    }

    /**
     * Back starts a guest sign-in instead of closing, so leaving the screen still ends in a login
     * attempt.
     */
    override fun onBackPressed() {
        callSignInWithGuest(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    private fun showLoading() {
        findViewById<View>(R.id.loading_layout)?.run {
            visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        findViewById<View>(R.id.loading_layout)?.run {
            visibility = View.GONE
        }
    }

    /**
     * Runs the LoginManager's Google sign-in flow but reports both outcomes under the account
     * source. No network check comes before this call or before the guest call.
     */
    private fun callSignInWithAccount() {
        XLLog.d(TAG, "callSignInWithAccount")
        showLoading()
        loginManager()?.callSignInWithGoogle(this, object : CallbackReceiver {
            override fun onProgress(data: JSONObject?) {}

            override fun onComplete(data: JSONObject?) {
                // A missing "code" gives -1 and null data gives null; both are handled as failure.
                val code = data?.optInt("code", -1)
                if (code != null && code == 0) {
                    onSignInSuccess(data, LoginPageReport.LOGIN_FROM_ACCOUNT)
                } else {
                    onSignInFailure(data, LoginPageReport.LOGIN_FROM_ACCOUNT)
                }
            }
        })
    }

    private fun callSignInWithGuest(showLoading: Boolean) {
        XLLog.d(TAG, "callSignInWithGuest")
        if (showLoading) {
            showLoading()
        }
        loginManager()?.callSignInWithGuest(this, object : CallbackReceiver {
            override fun onProgress(data: JSONObject?) {}

            override fun onComplete(data: JSONObject?) {
                val code = data?.optInt("code", -1)
                if (code != null && code == 0) {
                    onSignInSuccess(data, LoginPageReport.LOGIN_FROM_GUEST)
                } else {
                    onSignInFailure(data, LoginPageReport.LOGIN_FROM_GUEST)
                }
            }
        })
    }

    /**
     * Uses the same message rules as the base class: code 4 gives the cancel text, and code 1 or
     * an empty "msg" gives the generic error. Here finish() follows the toast, so a failed attempt
     * also closes the screen.
     */
    private fun onSignInFailure(data: JSONObject?, loginFrom: String) {
        XLLog.d(TAG, "onSignInFailure: $data")
        runOnUiThread {
            hideLoading()
            val code = data?.optInt("code", -1) ?: -1
            if (code == 4) {
                LoginPageReport.reportLoginResult("fail", loginFrom, getString(R.string.tp_login_toast_cancel))
                XLToast.showToast(this, getString(R.string.tp_login_toast_cancel))
            } else {
                var msg = data?.optString("msg")
                if (TextUtils.isEmpty(msg) || code == 1) {
                    msg = getString(R.string.tp_login_toast_error)
                }
                LoginPageReport.reportLoginResult("fail", loginFrom, msg)
                XLToast.showToast(this, msg)
            }
            finish()
        }
    }

    /**
     * Prefers "PendingIntentOnLoginAccount" when isAccountLogin is true. Otherwise it sends
     * "PendingIntentOnLogin" with this activity as context and code 0, then finishes whether or
     * not any intent was sent.
     */
    private fun onSignInSuccess(data: JSONObject?, loginFrom: String?) {
        LoginPageReport.reportLoginResult("success", loginFrom, "")
        val isAccountLogin = accountManager?.isAccountLogin
        XLLog.d(TAG, "onSignInSuccess: isAccountLogin = $isAccountLogin $data")
        runOnUiThread {
            hideLoading()

            var handled = false
            val accountPI = if (isAccountLogin == true) {
                intent.getParcelableExtra<PendingIntent>("PendingIntentOnLoginAccount")
            } else {
                null
            }
            if (accountPI != null) {
                accountPI.send()
                handled = true
                XLLog.d(TAG, "onSignInSuccess: sendPendingIntent isAccountLogin = $isAccountLogin")
            }
            if (!handled) {
                intent.getParcelableExtra<PendingIntent>("PendingIntentOnLogin")?.run {
                    send(this@TPSilentLoginActivity, 0, null)
                    XLLog.d(TAG, "onSignInSuccess: sendPendingIntent isAccountLogin = $isAccountLogin")
                }
            }
            finish()
        }
    }
}
