/*
 * Keeps the web_url object from the global server config and looks up URLs in it by key. The
 * caller's default is returned when the key is missing or empty, or when nothing has been parsed
 * yet.
 */
package com.dallerel.android.config

import android.text.TextUtils
import com.dallerel.android.xlbasic.TPAuthApiUri
import org.json.JSONObject

object GlobalConfigure : AbsServerConfig("") {
    private var mWebUrlJO: JSONObject? = null
    init {
        // The cache name and endpoint are set here, not through the constructor argument.
        setMCacheFileName("global_configure")
        setMConfigUrl(TPAuthApiUri("/game-config/tp_config").toString())
    }

    override fun parseConfig(isFromCache: Boolean, data: String?): Boolean {
        data ?: return false
        val jo = JSONObject(data)
        mWebUrlJO = jo.optJSONObject("web_url")
        // Returns false even after a successful parse; mWebUrlJO is still replaced, and becomes
        // null when web_url is absent.
        return false
    }

    fun getWebUrl(key: String, default: String? = null): String? {
        val url = mWebUrlJO?.optString(key)
        return if (TextUtils.isEmpty(url)) default else url
    }
}
