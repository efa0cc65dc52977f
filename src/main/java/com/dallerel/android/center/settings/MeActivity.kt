/*
 * Shows the user's own page, with nickname, ID, avatar and balance, and entries that open
 * settings, about, an upgrade check and web pages for balance, add cash, withdraw and feedback.
 * onCreate sets up the layout, and initViews wires every click handler and then fills in the user
 * info. onResume fills it in again and reports a page-show event, so the data is reloaded each
 * time the page returns to the foreground. Entries tied to the account first pass a login check.
 * Web entries go through openBrowser, and the balance arrives asynchronously and is written to its
 * view on the UI thread.
 */
package com.dallerel.android.center.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dallerel.android.center.R
import com.dallerel.android.center.settings.report.MePageReport
import com.dallerel.android.center.settings.utils.ImageDisplayHelper
import com.dallerel.android.center.settings.view.TPSettingsEntryItemView
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.config.H5UrlConfig
import com.dallerel.android.core.games.protocol.CallbackReceiver
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.dallerel.android.core.util.LanguageUtils
import com.xl.basic.coreutils.android.StatusBarUtil
import com.xl.basic.coreutils.misc.UriUtil
import com.xl.basic.network.client.BaseNetworkClient
import com.xl.basic.update.teenpatti.UpdateInfo
import com.xl.basic.update.teenpatti.UpdateModule
import com.xl.basic.update.teenpatti.UpgradeTask
import org.json.JSONObject
import java.util.Collections

class MeActivity : AppCompatActivity() {

    /**
     * Balance text view, written from the asset callback. It is internal rather than private, so
     * other code in the same module can reach it.
     */
    internal var mAmountTXView: TextView? = null

    private var mUserNickNameTXView: TextView? = null
    private var mUserUIDTXView: TextView? = null
    /**
     * Assigned in initViews, which must run before refreshUserInfo or showUserAvatarImage touch
     * it.
     */
    private lateinit var mUserAvatarImage: ImageView
    /**
     * Source label sent with every report event from this page. Nothing in this class reassigns
     * it.
     */
    private var mFrom: String = "home_page_my_account"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tp_me)
        initViews()
    }



    override fun onResume() {
        super.onResume()
        refreshUserInfo()
        // initViews already calls refreshUserInfo, so on first launch the user info and balance
        // are requested twice: once in onCreate and once here.
        MePageReport.reportMePageShow(mFrom)
    }

    private fun initViews() {
        mUserAvatarImage = findViewById(R.id.user_info_avatar)
        mUserNickNameTXView = findViewById(R.id.user_info_nick_name)
        mUserUIDTXView = findViewById(R.id.user_info_uid)
        mAmountTXView = findViewById(R.id.my_balance_num)

        findViewById<View>(R.id.nav_back).setOnClickListener { finish() }

        findViewById<View>(R.id.nav_settings).setOnClickListener {
            MePageReport.reportMePageClick(mFrom, "setting")
            val intent = Intent(this, GameSettingsActivity::class.java)
            startActivity(intent)
        }

        // User info
        mUserAvatarImage.setOnClickListener {
            // When the login check returns false, the click stops here. The label passed is the
            // source name given to the login check.
            if (!AccountUtils.checkAndAccountLogin(this, "side_menu_account")) {
                return@setOnClickListener
            }
            MePageReport.reportMePageClick(mFrom, "my_account")
            openUserInfoActivity()
        }
        // Tapping the nickname behaves exactly like tapping the avatar: login check, report, then
        // the account page.
        findViewById<View>(R.id.user_info_nick_name).setOnClickListener {
            if (!AccountUtils.checkAndAccountLogin(this, "side_menu_account")) {
                return@setOnClickListener
            }
            MePageReport.reportMePageClick(mFrom, "my_account")
            openUserInfoActivity()
        }

        // My Balance
        findViewById<View>(R.id.my_balance_layout).setOnClickListener {
            if (!AccountUtils.checkAndAccountLogin(this, "side_menu_balance")) {
                return@setOnClickListener
            }
            MePageReport.reportMePageClick(mFrom, "my_balance")
            val url = H5UrlConfig.getMyBalancePageUrl()
            // This label is passed to openBrowser, which also appends it to the URL as the "from"
            // query parameter.
            openBrowser(url, "side_menu_balance")
        }

        // My Add Cash
        findViewById<View>(R.id.my_add_cash).setOnClickListener {
            if (!AccountUtils.checkAndAccountLogin(this, "side_menu_add_cash")) {
                return@setOnClickListener
            }
            MePageReport.reportMePageClick(mFrom, "add_cash")
            val url = H5UrlConfig.getRechargePageUrl()
            openBrowser(url, "side_menu_add_cash")
        }

        // Withdraw
        findViewById<View>(R.id.entry_withdraw).setOnClickListener {
            if (!AccountUtils.checkAndAccountLogin(this, "side_menu_withdraw")) {
                return@setOnClickListener
            }
            MePageReport.reportMePageClick(mFrom, "withdraw")
            val url = H5UrlConfig.getWithdrawPageUrl()
            openBrowser(url, "side_menu_withdraw")
        }

        // Feedback
        findViewById<View>(R.id.entry_feedback).setOnClickListener {
            MePageReport.reportMePageClick(mFrom, "feedback")
            val url = H5UrlConfig.getFeedbackPageUrl()
            // The empty source makes openBrowser skip the "from" parameter. Feedback needs no
            // login check.
            openBrowser(url, "")
        }

        // Upgrade
        findViewById<TPSettingsEntryItemView>(R.id.entry_upgrade).let {
            // The upgrade row shows the running version name and hides its arrow. Its red dot
            // reflects hasUpdate only when the views are created, and onResume does not refresh
            // it.
            val coreInfo = GameCoreModule.getInstance().gameCoreInfo
            it.setDesc(coreInfo.versionName)
            it.setDescTextVisibility(View.VISIBLE)
            it.setViewArrowVisible(View.GONE)
            it.setOnClickListener {
                MePageReport.reportMePageClick(mFrom, "upgrade")
                checkUpgradeApp()
            }
            it.setRedDotVisible(UpdateModule.getInstance().hasUpdate())
        }

        // About
        findViewById<View>(R.id.entry_about).setOnClickListener {
            MePageReport.reportMePageClick(mFrom, "about")
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }
        refreshUserInfo()
    }

    /**
     * If the account manager or local user info is null, the name and ID views keep their earlier
     * text. The avatar helper is still called, with a null URL and the default drawable as
     * fallback.
     */
    private fun refreshUserInfo() {
        // Nickname, user id
        val localUserInfo = GameCoreModule.getInstance().accountManager?.localUserInfo
        localUserInfo?.let {
            mUserNickNameTXView?.text = it.name
            // For example, userId 12345 is shown as "ID: 12345".
            mUserUIDTXView?.text = "ID: ${it.userId}"
        }
        showUserAvatarImage(localUserInfo?.picture)

        // The balance
        refreshAssetInfo()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The !! throws if the framework passes a null context. The returned context comes from
        // LanguageUtils, so resources load in the app's chosen language.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase!!))
    }

    private fun refreshAssetInfo() {
        val loginManager = GameCoreModule.getInstance().accountManager?.loginManager
        // The callback's thread is not assumed, so the view update below is posted with
        // runOnUiThread. Progress messages are ignored.
        loginManager?.refreshAssetInfo(object : CallbackReceiver {
            override fun onProgress(msg: JSONObject?) {}
            override fun onComplete(msg: JSONObject?) {
                val items = msg?.optJSONArray("items")
                if (items != null && items.length() > 0) {
                    // Only the first entry of "items" is read. A missing or empty array leaves the
                    // balance text unchanged.
                    val itemJsonObject = JSONObject(items.get(0).toString())
                    // The amount is stored in hundredths, and optInt gives 0 when the key is
                    // missing. For example, 12345 becomes 123.45 and 5 becomes 0.05.
                    val amount = itemJsonObject.optInt("amount") / 100.0
                    runOnUiThread {
                        var amountText = String.format("%.2f", amount)
                        when (amountText) {
                            "0.00" -> {
                                amountText = "0"
                            }
                        }
                        mAmountTXView?.text = amountText
                    }
                }
            }
        })
    }

    private fun checkUpgradeApp() {
        // Starts an upgrade check. On success the result goes to showDialogIfForceUpgrade. The
        // failure callback and the dialog callbacks do nothing in this activity.
        val upgradeTask = UpdateModule.getInstance().newUpgradeTask(true)
        upgradeTask.start(object : UpgradeTask.UpgradeCheckListener {
            override fun onSuccess(updateInfo: UpdateInfo) {
                upgradeTask.showDialogIfForceUpgrade(this@MeActivity, updateInfo, object : UpgradeTask.OnUpdateDialogActionListener {
                    override fun onConfirmClicked(isForceUpdate: Boolean, isInstall: Boolean) {

                    }
                    override fun onShow() {
                    }
                })
            }

            override fun onFail(errorInfo: BaseNetworkClient.ErrorInfo) {
            }
        })
    }

    private fun openUserInfoActivity() {
        UserInfoActivity.startUserInfoActivity(this)
    }

    /**
     * For example, from "side_menu_withdraw" adds from=side_menu_withdraw to the page URL through
     * UriUtil. The same label is also passed to gotoBrowser.
     */
    fun openBrowser(pageUrl: String, from: String) {
        var tmpPageUrl = pageUrl
        if (from.isNotEmpty()) {
            tmpPageUrl = UriUtil.appendQueryParams(tmpPageUrl, Collections.singletonMap("from", from))
        }
        GameBrowserUtil.gotoBrowser(this, tmpPageUrl, "", 1, from)
    }

    private fun showUserAvatarImage(imgUrl: String?) {
        // Loads the avatar into the lateinit image view, with tp_default_user_ic as the fallback
        // drawable.
        ImageDisplayHelper.displayUserAvatarImage(this, imgUrl, R.drawable.tp_default_user_ic, mUserAvatarImage)
    }
}
