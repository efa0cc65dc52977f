/*
 * Shows the third-party login screen and passes each button tap to the sign-in calls inherited
 * from TPLoginBaseActivity, reporting every tap together with the page source read from the
 * launching intent. onCreate reads that source before it builds the views, so the page-show report
 * carries it. Channel config can hide the Google and guest buttons. An online config fetch later
 * fills coin-reward badges on the Facebook and Google buttons. On small displays the guide image's
 * top margin is reduced through a ConstraintSet.
 */
package com.dallerel.android.core.account.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.dallerel.android.core.R
import com.dallerel.android.core.account.login.report.LoginPageReport
import com.dallerel.android.core.account.login.view.LoginCoinView
import com.dallerel.android.core.config.ConfigCallback
import com.dallerel.android.core.config.GameChannelConfig
import com.dallerel.android.core.config.GameOnlineConfig
import com.xl.basic.coreutils.android.DimensionUtil
import com.xl.basic.coreutils.android.StatusBarUtil

import java.util.regex.Pattern

import org.json.JSONObject

open class TPLoginActivity : TPLoginBaseActivity() {

    private var mLoginGuideImage: ImageView? = null
    /**
     * Page source from the "key_page_from" extra. It is null when the extra is absent and is
     * passed as is to every report call.
     */
    private var mFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tp_login)
        // Runs before the page-show report below, so that report sees the source value.
        handleIntent()
        initViews()
        handleStartLogin()
        LoginPageReport.reportLoginPageShow(mFrom);
    }

    private fun initViews() {
        mLoginGuideImage = findViewById(R.id.iv_login_guide)
        dynamicChangeLayout()
        val closeBtn = findViewById<View>(R.id.close_btn)
        // Closing the page counts as a guest sign-in, but only when the base class has an account
        // manager; otherwise the tap is only reported.
        closeBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginPageReport.reportLoginPageClick(mFrom, "close");
                if (accountManager != null) {
                    callSignInWithGuest(true)
                }
            }
        })

        findViewById<View>(R.id.btn_facebook_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginPageReport.reportLoginPageClick(mFrom, "facebook");
                callSignInWithFacebook()
            }
        })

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

            // The close button also signs in as guest, so it is hidden together with the guest
            // button when the channel hides guest login.
            if (GameChannelConfig.isChannelHideGuestLogin()) {
                visibility = View.GONE
                closeBtn?.visibility = View.GONE
            }
        }

        initTermsTextView(
            findViewById<TextView>(R.id.login_terms_tips)
        )

        initLoginCoinView()
    }

    private fun handleIntent() {
        intent?.let {
            mFrom = it.getStringExtra("key_page_from")
        }
    }

    // On small screens, reduce the top margin of the guide image
    private fun dynamicChangeLayout() {
        if (mLoginGuideImage == null) {
            return;
        }
        val wm: WindowManager =
            getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width: Int = wm.defaultDisplay.width
        val height: Int = wm.defaultDisplay.height
        // Both sizes are in pixels, and the margin changes only when the display fits within
        // 480x800. For example, 480x800 gets the 20dp margin, while 720x1280 returns here
        // unchanged.
        if (height > 800 || width > 480) return

        // Copies the layout's current constraints, changes only the guide image's top margin, and
        // writes the constraints back to the same layout.
        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.setting_tp_login_layout)
        set.clone(layout)
        set.setMargin(
            R.id.iv_login_guide,
            ConstraintSet.TOP,
            DimensionUtil.dip2px(20f)
        )
        set.applyTo(layout)
    }

    private fun initLoginCoinView() {
        GameOnlineConfig.fetchThirdAppId(object : ConfigCallback<JSONObject> {
            override fun onGetConfig(data: JSONObject?) {
                // The config callback is not assumed to run on the main thread, so all view work
                // is posted to it.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        data?.let {
                            it.optJSONObject("reward_info")?.let { it2 ->
                                val tips = it2.optString("reward_tips")
                                // Only the first run of digits counts, so "Earn 50 coins" gives
                                // 50. Tips with no digits, or a missing reward_tips that optString
                                // returns as "", give 0 and leave the badges hidden.
                                val number = getNumbers(tips).toInt()
                                if (number > 0) {
                                    val fbCoinView =
                                        findViewById<LoginCoinView>(R.id.facebook_login_coin_view)
                                    if (fbCoinView != null) {
                                        fbCoinView.visibility = View.VISIBLE
                                        fbCoinView.setCoinNumber(number)
                                    }
                                    val googleCoinView =
                                        findViewById<LoginCoinView>(R.id.google_login_coin_view)
                                    if (googleCoinView != null) {
                                        googleCoinView.visibility = View.VISIBLE
                                        googleCoinView.setCoinNumber(number)
                                    }
                                    val loginTips = findViewById<TextView>(R.id.login_tips)
                                    if (loginTips != null) {
                                        // The reward number is formatted into the login tips
                                        // string, replacing the text from the layout.
                                        loginTips.text = getString(
                                            R.string.tp_login_tips_with_coin,
                                            number
                                        )
                                    }
                                }
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Returns the first run of decimal digits in content, or "0" when there is none; for example,
     * "a12b34" yields "12".
     */
    fun getNumbers(content: String): String {
        val result: String
        val pattern = Pattern.compile("\\d+")
        val matcher = pattern.matcher(content)
        result = if (matcher.find()) {
            matcher.group(0)
        } else {
            "0"
        }
        return result
    }

    /**
     * Overrides the base class hook. The null check lets a layout without a loading view pass
     * silently.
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
}
