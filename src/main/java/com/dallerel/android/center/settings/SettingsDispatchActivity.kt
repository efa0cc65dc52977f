/*
 * Handles a deep link with no UI of its own: onCreate reads the intent's data URI, dispatches it
 * and finishes at once. It first asks SettingsInnerDispatch for an intent to a registered
 * activity. Otherwise, if the scheme belongs to that dispatcher, a fixed set of settings paths
 * maps to web pages, and the link's query string is carried over. Any other path or scheme opens
 * nothing.
 */
package com.dallerel.android.center.settings

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.dallerel.android.core.config.H5UrlConfig
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.xl.basic.coreutils.misc.UriUtil

class SettingsDispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleJump(intent.data)
        finish()
    }

    private fun handleJump(uri: Uri?) {
        // When the intent has no data, nothing is opened and the activity simply finishes.
        uri ?: return
        val intent = SettingsInnerDispatch.resolveJumpIntent(this, uri, getIntent())
        if (intent != null) {
            startActivity(intent)
        } else if (uri.scheme in SettingsInnerDispatch.schemes) {
            when (uri.path) {
                "/settings/terms" -> jumpUrl(H5UrlConfig.getUserTermsPageUrl(), uri)
                "/settings/privacy" -> jumpUrl(H5UrlConfig.getUserPrivacyPageUrl(), uri)
                "/settings/balance" -> jumpUrl(H5UrlConfig.getMyBalancePageUrl(), uri)
                "/settings/recharge" -> jumpUrl(H5UrlConfig.getRechargePageUrl(), uri)
                "/settings/withdraw" -> jumpUrl(H5UrlConfig.getWithdrawPageUrl(), uri)
                "/settings/feedback" -> jumpUrl(H5UrlConfig.getFeedbackPageUrl(), uri)
            }
        }
    }

    fun openBrowser(pageUrl: String) {
        // Every page opened from a deep link gets the fixed source label "settings".
        GameBrowserUtil.gotoBrowser(this, pageUrl, "", 1, "settings")
    }

    private fun jumpUrl(url: String, uri: Uri) {
        var targetUrl = url
        // The query is copied still percent-encoded. For example, ".../settings/feedback?id=7"
        // opens the feedback URL with id=7 appended.
        val query = uri.encodedQuery
        if (!TextUtils.isEmpty(query)) {
            targetUrl = UriUtil.appendQueryString(targetUrl, query)
        }
        openBrowser(targetUrl)
    }
}
