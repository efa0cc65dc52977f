/*
 * Receives a deep-link Uri, turns it into an intent for the in-app web browser, starts it and
 * closes itself at once. Links that AppSchemeDispatch.isTPBossLink accepts are matched on their
 * path to an H5 page URL from H5UrlConfig. They carry their query string over to that page and may
 * be wrapped in a login intent chosen by the xl_login parameter. Any other link opens unchanged in
 * AppWebBrowserActivity.
 */
package com.dallerel.android.core.webview

import android.content.Intent
import android.os.Bundle
import android.net.Uri
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.config.H5UrlConfig
import com.dallerel.android.core.scheme.AppSchemeDispatch
import com.xl.basic.coreutils.misc.UriUtil

class WebPageDispatchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        uri?.let { handleUri(uri) }
        // The activity finishes whether or not a Uri was present, so it never shows its own UI,
        // and a missing Uri starts nothing.
        this.finish()
    }

    private fun handleUri(uri: Uri) {
        if (AppSchemeDispatch.isTPBossLink(uri)) {
            // A TPBoss link whose path matches none of the six settings paths opens nothing.
            when (uri.path) {
                "/settings/terms" -> {
                    val h5Url = H5UrlConfig.getUserTermsPageUrl()
                    jumpUrl(h5Url, uri)
                }

                "/settings/privacy" -> {
                    val h5Url = H5UrlConfig.getUserPrivacyPageUrl()
                    jumpUrl(h5Url, uri)
                }
                "/settings/feedback" -> {
                    val h5Url = H5UrlConfig.getFeedbackPageUrl()
                    jumpUrl(h5Url, uri)
                }
                "/settings/balance" -> {
                    val h5Url = H5UrlConfig.getMyBalancePageUrl()
                    jumpUrl(h5Url, uri)
                }
                "/settings/recharge" -> {
                    val h5Url = H5UrlConfig.getRechargePageUrl()
                    jumpUrl(h5Url, uri)
                }
                "/settings/withdraw" -> {
                    val h5Url = H5UrlConfig.getWithdrawPageUrl()
                    jumpUrl(h5Url, uri)
                }
            }
        } else {
            val intent =
                AppWebBrowserActivity.navigationIntent(this, "", uri.toString())
            // navigationIntent may return null, and then nothing is started.
            intent?.let { startActivity(it) }
        }
    }

    private fun jumpUrl(originUrl: String, uri: Uri) {
        var toUrl = originUrl
        var toIntent: Intent?
        var isForceLogin = false
        var needLogin = false
        // The whole encoded query, including xl_login and from, is appended to the H5 URL, so
        // /settings/balance?xl_login=1&from=home reaches the balance page with that same query.
        if (!TextUtils.isEmpty(uri.encodedQuery)) {
            toUrl = UriUtil.appendQueryString(toUrl, uri.encodedQuery)
        }
        toIntent = AppWebBrowserActivity.navigationIntent(this@WebPageDispatchActivity, "", toUrl)
        val xlLogin = uri.getQueryParameter("xl_login")
        val from = uri.getQueryParameter("from")
        val accountManager = GameCoreModule.getInstance().accountManager!!

        // With "0", login is asked for only when there is no valid user token. "1" and "2" also
        // ask when isAccountLogin is false, and differ only in the force flag. "-1", a missing
        // value or any other value opens the page without login.
        when (xlLogin) {
            "0" -> {
                if (!accountManager.hasLoginUserAndTokenValid()) {
                    needLogin = true
                }
            }

            "1" -> {
                val loginUserAndTokenValid = !accountManager.isAccountLogin || !accountManager.hasLoginUserAndTokenValid()
                if (loginUserAndTokenValid) {
                    needLogin = true
                }
                isForceLogin = true
            }

            "2" -> {
                val accountLogin = !accountManager.isAccountLogin || !accountManager.hasLoginUserAndTokenValid()
                if (accountLogin) {
                    needLogin = true
                }
                isForceLogin = false
            }

            "-1" -> {
                isForceLogin = false
            }

            else -> {
                needLogin = false
            }
        }
        // When login is needed, the page intent goes to AccountUtils.intentForLogin with the force
        // flag and from, and the returned intent is started in its place.
        toIntent = if (needLogin) {
            AccountUtils.intentForLogin(this, toIntent, isForceLogin, from)
        } else {
            toIntent
        }
        toIntent?.let {
            startActivity(it)
        }
    }


}
