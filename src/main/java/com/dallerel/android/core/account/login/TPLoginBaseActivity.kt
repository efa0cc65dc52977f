/*
 * Shared base for login screens: subclasses supply showLoading and hideLoading and call the
 * protected sign-in helpers, which check the network, show loading and start a provider flow on
 * the LoginManager. Each provider callback reads "code" from its JSON result and routes to
 * onSignInSuccess when it is 0, or to onSignInFailure for anything else, including a null result.
 * Success reports, sends a PendingIntent from the launching intent and finishes; failure reports
 * and toasts but leaves the screen open. The helpers at the end handle immersive full-screen mode
 * and the linked terms text.
 */
package com.dallerel.android.core.account.login

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.R
import com.dallerel.android.core.account.AccountManager
import com.dallerel.android.core.account.login.report.LoginPageReport
import com.dallerel.android.core.games.protocol.CallbackReceiver
import com.dallerel.android.core.scheme.AppSchemeDispatch
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.xlui.widget.toast.XLToast

import org.json.JSONObject

abstract class TPLoginBaseActivity : AppCompatActivity(), TPLoginExtras {
    companion object {
        val TAG: String = TPLoginActivity::class.java.simpleName
    }

    /**
     * Read once from the GameCoreModule singleton when the activity is constructed; when it is
     * null, loginManager() returns null and no sign-in flow starts.
     */
    var accountManager: AccountManager? = GameCoreModule.getInstance().accountManager
    /**
     * Created lazily and reused, so the same instance can be removed before it is posted again.
     */
    private var mDelayHideSystemUI: Runnable? = null

    protected fun loginManager(): LoginManager? {
        return accountManager?.loginManager
    }

    protected abstract fun showLoading()

    protected abstract fun hideLoading()

    /**
     * Acts on the "auto_login" and "auto_guest_login" extras. An auto login with an existing user
     * and a valid token skips provider sign-in: it requests invite info and goes straight to
     * onSignInSuccess with an empty JSON and a null source. An auto guest login starts only when
     * no user is logged in. In every other case, or with no account manager, nothing happens.
     */
    protected fun handleStartLogin() {
        val isAutoLogin = intent.getBooleanExtra("auto_login", false)
        val isAutoGuestLogin = intent.getBooleanExtra("auto_guest_login", false)
        val accountManager = accountManager
        if (accountManager != null) {
            val isTokenExistsUserId = accountManager.isCurrentTokenExistsUserId()
            val hasLoginUser = accountManager.hasLoginUser()
            XLLog.d(TAG, "Start Login Activity: hasLoginUser = $hasLoginUser, isTokenExistsUserId = $isTokenExistsUserId, isAutoLogin = $isAutoLogin, isAutoGuestLogin = $isAutoGuestLogin")
            if (isAutoLogin && accountManager.hasLoginUserAndTokenValid()) {
                accountManager.loginManager.requestUserInviteInfo(false)
                onSignInSuccess(JSONObject(), null)
            } else if (isAutoGuestLogin && !accountManager.hasLoginUser()) {
                callSignInWithGuest(true)
            }
        }
    }

    /**
     * The offline check comes first, so the loading view is never shown when no request can be
     * made.
     */
    protected fun callSignInWithFacebook() {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            XLToast.showNoNetworkToast(this)
            return
        }
        XLLog.d(TAG, "callSignInWithFacebook")
        showLoading()
        loginManager()?.callSignInWithFacebook(this,
            object : CallbackReceiver {
                override fun onProgress(data: JSONObject?) {
                }

                override fun onComplete(data: JSONObject?) {
                    // optInt falls back to -1 when "code" is missing, and null data gives a null
                    // code; both go to onSignInFailure, so only an explicit 0 counts as success.
                    val code = data?.optInt("code", -1)
                    if (code != null && code == 0) {
                        onSignInSuccess(data, LoginPageReport.LOGIN_FROM_FACEBOOK)
                    } else {
                        onSignInFailure(data, LoginPageReport.LOGIN_FROM_FACEBOOK)
                    }
                }
            })
    }

    protected fun callSignInWithGoogle() {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            XLToast.showNoNetworkToast(this)
            return
        }
        XLLog.d(TAG, "callSignInWithGoogle")
        showLoading()
        loginManager()?.callSignInWithGoogle(this,
            object : CallbackReceiver {
                override fun onProgress(data: JSONObject?) {}

                override fun onComplete(data: JSONObject?) {
                    val code = data?.optInt("code", -1)
                    if (code != null && code == 0) {
                        onSignInSuccess(data, LoginPageReport.LOGIN_FROM_GOOGLE)
                    } else {
                        onSignInFailure(data, LoginPageReport.LOGIN_FROM_GOOGLE)
                    }
                }
            })
    }

    /**
     * The caller decides whether the loading view appears; the offline check runs either way.
     */
    protected fun callSignInWithGuest(showLoading: Boolean) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            XLToast.showNoNetworkToast(this)
            return
        }
        XLLog.d(TAG, "callSignInWithGuest")
        if (showLoading) {
            showLoading()
        }
        loginManager()?.callSignInWithGuest(this,
            object : CallbackReceiver {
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
     * Passes each result on to GameCoreModule after the default handling, whatever the request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An empty override that skips super, so the back key does not close the login screen.
     */
    override fun onBackPressed() {
    }

    /**
     * The UI work goes through runOnUiThread because the callbacks may arrive off the main thread.
     * Code 4 counts as a cancel and reports and toasts a fixed cancel text. Otherwise the server
     * "msg" is used unless it is empty or the code is 1. For example, {"code":7,"msg":"Bad"}
     * toasts "Bad", while {"code":1,"msg":"Bad"}, {"code":7} or null data toast the generic error.
     */
    protected fun onSignInFailure(data: JSONObject?, loginFrom: String) {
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
        }
    }

    /**
     * Reports success before switching threads, then hides loading on the UI thread and notifies
     * the caller through at most one PendingIntent.
     */
    protected fun onSignInSuccess(data: JSONObject?, loginFrom: String?) {
        LoginPageReport.reportLoginResult("success", loginFrom, "")
        val isAccountLogin = accountManager?.isAccountLogin
        XLLog.d(TAG, "onSignInSuccess: isAccountLogin = $isAccountLogin $data")
        runOnUiThread {
            hideLoading()

            var handled = false
            // The account intent is consulted only when isAccountLogin is exactly true. When it
            // exists it is the only one sent, and "PendingIntentOnLogin" is ignored.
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
                // The fallback intent is sent with this activity as context and result code 0. If
                // neither extra is present, nothing is sent, but finish() still runs.
                intent.getParcelableExtra<PendingIntent>("PendingIntentOnLogin")?.run {
                    send(this@TPLoginBaseActivity, 0, null)
                    XLLog.d(TAG, "onSignInSuccess: sendPendingIntent isAccountLogin = $isAccountLogin")
                }
            }
            finish()
        }
    }

    /**
     * Repeated calls within the 1000 ms window cancel the pending hide and restart the delay, so
     * hideSystemUI runs once, one second after the last call.
     */
    protected fun postDelayedHideSystemUI() {
        if (mDelayHideSystemUI == null) {
            mDelayHideSystemUI = Runnable {
                XLLog.d(TAG, "hideSystemUI - postDelayed")
                hideSystemUI()
            }
        }
        window.decorView.removeCallbacks(mDelayHideSystemUI)
        window.decorView.postDelayed(mDelayHideSystemUI, 1000)
    }

    protected fun hideSystemUI() {
        XLLog.d(TAG, "hideSystemUI")
        // Enables sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * requestWindowFeature only takes effect before content is set, so this must be called before
     * setContentView.
     */
    protected fun setFullScreenMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideSystemUI()
    }

    protected fun initTermsTextView(textView: TextView?, accentColor: Int = Color.WHITE) {
        if (textView == null) return
        val spanned = HtmlCompat.fromHtml(getString(R.string.tp_login_terms_tips), 0)
        val spans = spanned.getSpans(0, spanned.length, Any::class.java)
        // getSpans with Any collects every span type, in the order it returns them. With at least
        // two spans, the first becomes the terms link and the second the privacy link. With zero
        // or one span, the parsed text is shown unchanged.
        if (spans.size > 1) {
            val ssb = SpannableStringBuilder(spanned)
            var span = spans[0]
            ssb.removeSpan(span)
            // The start and end come from the original spanned; they match the positions in ssb
            // because the builder holds a copy of the same text.
            ssb.setSpan(URLSpanNoUnderline(AppSchemeDispatch.TPBOSS_BASE_URI + "/settings/terms", accentColor),
                spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span = spans[1]
            ssb.removeSpan(span)
            ssb.setSpan(URLSpanNoUnderline(AppSchemeDispatch.TPBOSS_BASE_URI + "/settings/privacy", accentColor),
                spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = ssb
        } else {
            textView.text = spanned
        }
        // LinkMovementMethod is needed so that taps reach the URL spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
