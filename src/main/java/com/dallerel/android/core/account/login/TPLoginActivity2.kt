/*
 * A full-screen variant of the third-party login screen. It wires the close, Facebook, Google and
 * guest buttons to the inherited sign-in calls with click reports, and channel config can hide any
 * of the three login buttons. After the views are built it fetches reward tip text and shows it
 * verbatim in badges over the Facebook and Google buttons, dropping the badge of any hidden
 * button. Each time the window regains focus, the system UI is hidden again.
 */
package com.dallerel.android.core.account.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dallerel.android.core.R
import com.dallerel.android.core.account.login.report.LoginPageReport
import com.dallerel.android.core.config.ConfigCallback
import com.dallerel.android.core.config.GameChannelConfig
import com.dallerel.android.core.config.GameOnlineConfig
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.android.StatusBarUtil
import com.xl.basic.coreutils.log.XLLog

import org.json.JSONObject

class TPLoginActivity2 : TPLoginBaseActivity() {

    private var mFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Full-screen setup is requested first, ahead of super.onCreate and setContentView.
        setFullScreenMode()
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tp_login_2)
        initViews()
        // Runs after initViews here. The click handlers read mFrom only when tapped, and the show
        // report comes after this call, so both see the source.
        handleIntent()
        handleStartLogin()
        LoginPageReport.reportLoginPageShow(mFrom)
    }

    private fun initViews() {
        val closeBtn = findViewById<View>(R.id.close_btn)
        closeBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginPageReport.reportLoginPageClick(mFrom, "close");
                if (accountManager != null) {
                    // Closing the page counts as a guest sign-in when an account manager exists;
                    // otherwise the tap is only reported.
                    callSignInWithGuest(true)
                }
            }
        })

        findViewById<View>(R.id.btn_facebook_login).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LoginPageReport.reportLoginPageClick(mFrom, "facebook");
                    callSignInWithFacebook()
                }
            })
            if (GameChannelConfig.isChannelHideFacebookLogin()) {
                visibility = View.GONE
            }
        }

        findViewById<View>(R.id.btn_google_login).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LoginPageReport.reportLoginPageClick(mFrom, "google");
                    callSignInWithGoogle()
                }
            })

            if (GameChannelConfig.isChannelHideGoogleLogin()) {
                visibility = View.GONE
            }
        }

        findViewById<View>(R.id.btn_guest_login).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LoginPageReport.reportLoginPageClick(mFrom, "guest");
                    callSignInWithGuest(true)
                }
            })

            // The close button also signs in as guest, so it disappears along with the guest
            // button.
            if (GameChannelConfig.isChannelHideGuestLogin()) {
                visibility = View.GONE
                closeBtn?.visibility = View.GONE
            }
        }

        initTermsTextView(findViewById<TextView>(R.id.login_terms_tips))

        // Called after the visibility changes above, because showRewardTips checks each button's
        // visibility to decide whether its badge stays.
        requestLoginRewardTips()
    }

    private fun handleIntent() {
        intent?.let {
            mFrom = it.getStringExtra("key_page_from");
        }
    }

    private fun requestLoginRewardTips() {
        GameOnlineConfig.fetchLoginRewardTipInfo(object : ConfigCallback<JSONObject> {
            override fun onGetConfig(data: JSONObject?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        data?.let {
                            it.optJSONObject("reward_info")?.let { it2 ->
                                val tips = it2.optString("reward_tips")
                                // Unlike the other login screen, the tip text is shown as it is,
                                // with no number extracted.
                                showRewardTips(tips)
                            }
                        }
                    }
                })
            }
        })
    }

    fun showRewardTips(rewardTips: String?) {
        // The tips arrive asynchronously, so the activity may already be finishing or destroyed.
        // Null or empty tips leave the badges unchanged.
        if (AndroidUtil.isActivityFinishingOrDestroyed(this)) return
        if (TextUtils.isEmpty(rewardTips)) return

        val fbCoinView = findViewById<TextView>(R.id.facebook_login_coin_view)
        if (fbCoinView != null) {
            fbCoinView.visibility = View.VISIBLE;
            fbCoinView.text = rewardTips;
            // A badge over a button that channel config hid would float alone, so it is hidden
            // again right after being shown.
            if (findViewById<View>(R.id.btn_facebook_login).visibility != View.VISIBLE) {
                fbCoinView.visibility = View.GONE
            }
        }

        val googleCoinView = findViewById<TextView>(R.id.google_login_coin_view)
        if (googleCoinView != null) {
            googleCoinView.visibility = View.VISIBLE;
            googleCoinView.text = rewardTips;
            if (findViewById<View>(R.id.btn_google_login).visibility != View.VISIBLE) {
                googleCoinView.visibility = View.GONE
            }
        }
    }

    /**
     * Overrides the base class hook and ignores a layout without a loading view.
     */
    override fun showLoading() {
        findViewById<View>(R.id.loading_layout)?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        findViewById<View>(R.id.loading_layout)?.let {
            it.visibility = View.GONE
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        XLLog.d(TAG, "onWindowFocusChanged: " + hasFocus);
        // Gaining focus, for example after a dialog closes, hides the system UI at once and again
        // through postDelayedHideSystemUI; losing focus does nothing.
        if (hasFocus) {
            hideSystemUI()
            postDelayedHideSystemUI()
        }
    }
}
