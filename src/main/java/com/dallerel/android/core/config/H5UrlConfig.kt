package com.dallerel.android.core.config

import com.dallerel.android.config.GlobalConfigure

/**
 * URLs of the H5 pages the settings and me screens open. The global config's "web_url" object
 * ([GlobalConfigure]) names them by key; until it has loaded, or when a key is missing, the page
 * on the H5 host (whose domain gets the login cookies, AccountConstants.TP_H5_DOMAIN_ARRAY) is used.
 */
object H5UrlConfig {
    private const val H5_BASE_URL = "https://h5.cardgame.example/pages/"

    fun getUserTermsPageUrl(): String = webUrl("user_terms", "terms.html")

    fun getUserPrivacyPageUrl(): String = webUrl("user_privacy", "privacy.html")

    fun getMyBalancePageUrl(): String = webUrl("my_balance", "balance.html")

    fun getRechargePageUrl(): String = webUrl("recharge", "recharge.html")

    fun getWithdrawPageUrl(): String = webUrl("withdraw", "withdraw.html")

    fun getFeedbackPageUrl(): String = webUrl("feedback", "feedback.html")

    private fun webUrl(key: String, defaultPage: String): String {
        val defaultUrl = H5_BASE_URL + defaultPage
        // The null check keeps the result non-null even if GlobalConfigure hands back null instead
        // of the default.
        return GlobalConfigure.getWebUrl(key, defaultUrl) ?: defaultUrl
    }
}
