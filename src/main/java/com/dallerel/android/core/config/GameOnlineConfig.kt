/*
 * Fetches account-related configuration with POST requests queued on XLAuthClientManager's client,
 * and delivers results through ConfigCallback. Every request body starts from
 * BaseReq().toJSONObject(). A reply succeeds only when its code field is 0, and then its data
 * object is passed on; any other code or a network error gives the callback null. Only the
 * third-app-id reply is cached, in two fields that one refresh fills together.
 */
package com.dallerel.android.core.config

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.R
import com.dallerel.android.core.data.model.BaseReq
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.dallerel.android.xlbasic.XLAuthClientManager
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike

import org.json.JSONObject

object GameOnlineConfig {
    private const val API_GET_THIRD_APP_ID = "/api/user/v1/account/getthirdappid"
    private const val API_GET_USER_INVITE_INFO = "/api/invite/v1/invite/summary"
    private const val API_GET_AB_PLAN_CONFIG = "/web-server/api/user/v1/showcash/gpconfig"

    /**
     * Both caches point to the same data object; the only difference is that
     * clearRewardTipInfoCache clears the second one.
     */
    private var dataThirdAppId: JSONObject? = null
    private var dataLoginRewardTipInfo: JSONObject? = null

    /**
     * Always goes to the network, even when a cache is filled; the fetch methods are the way to
     * get the cached copy.
     */
    fun refreshThirdAppIdConfig(func: ConfigCallback<JSONObject>? = null) {
        val apiUrl = TPAuthApiUri(API_GET_THIRD_APP_ID)
        val req = BaseReq().toJSONObject()

        val request = JsonObjectRequest(
            Request.Method.POST, apiUrl.toString(), req,
            Response.Listener { response ->
                var resp = response.optInt("code", -1)
                // A missing code field defaults to -1, so it counts as failure; on failure the
                // caches keep their previous values.
                if (resp == 0) {
                    // optJSONObject gives null when data is absent or not an object, and that null
                    // then clears both caches.
                    dataLoginRewardTipInfo = response.optJSONObject("data")
                    dataThirdAppId = dataLoginRewardTipInfo
                    func?.onGetConfig(dataLoginRewardTipInfo)
                } else {
                    func?.onGetConfig(null)
                }
            },
            Response.ErrorListener { error ->
                func?.onGetConfig(null)
            })

        XLAuthClientManager.getInstance().client.addRequest(request)
    }

    fun fetchThirdAppId(func: ConfigCallback<JSONObject>?) {
        // A cached value is returned synchronously only when a callback is given. With a null
        // callback the refresh still runs, which just fills the cache.
        if (dataThirdAppId != null && func != null) {
            func?.onGetConfig(dataThirdAppId)
        } else {
            refreshThirdAppIdConfig(func) // After fetch data, do callback
        }
    }

    fun fetchLoginRewardTipInfo(func: ConfigCallback<JSONObject>?) {
        if (dataLoginRewardTipInfo != null && func != null) {
            func?.onGetConfig(dataLoginRewardTipInfo)
        } else {
            // After clearRewardTipInfoCache, this refetch also replaces dataThirdAppId.
            refreshThirdAppIdConfig(func) // After fetch data, do callback
        }
    }

    fun fetchABPlanConfig(installReferrer: String?, func: ConfigCallback<JSONObject>?) {
        val req = BaseReq().toJSONObject()

        val application = XLApplicationBase.getApplication()
        req.put("package_name", application.packageName)
        req.put("app_name", XLApplicationBase.getContext().getString(R.string.app_name))
        // A null referrer is sent as an empty string rather than left out.
        req.put("install_referrer", if (installReferrer == null) "" else installReferrer)

        val apiUrl = TPAuthApiUri(API_GET_AB_PLAN_CONFIG)
        // Unlike the third-app-id call, this uses AuthJsonRequestLike and does not cache its
        // result.
        val request = AuthJsonRequestLike(
            Request.Method.POST, apiUrl.toString(), req,
            Response.Listener { response ->
                var resp = response.optInt("code", -1)
                if (resp == 0) {
                    val data = response.optJSONObject("data")
                    func?.onGetConfig(data)
                } else {
                    func?.onGetConfig(null)
                }
            },
            Response.ErrorListener { error ->
                func?.onGetConfig(null)
            })

        XLAuthClientManager.getInstance().client.addRequest(request)
    }

    fun clearRewardTipInfoCache() {
        dataLoginRewardTipInfo = null
    }

    fun fetchUserInviteInfo(func: ConfigCallback<JSONObject>?) {
        // Throws NullPointerException before any request is sent if the account manager is null.
        val localUserId = GameCoreModule.getInstance().accountManager!!.localUserId
        val req = BaseReq().toJSONObject()
        req.put("user_id", localUserId)

        val apiUrl = TPAuthApiUri(API_GET_USER_INVITE_INFO)
        val request = AuthJsonRequestLike(
            Request.Method.POST, apiUrl.toString(), req,
            Response.Listener { response ->
                val resp = response.optInt("code", -1)
                if (resp == 0) {
                    val data = response.optJSONObject("data")
                    func?.onGetConfig(data)
                } else {
                    func?.onGetConfig(null)
                }
            },
            Response.ErrorListener { error ->
                func?.onGetConfig(null)
            })

        XLAuthClientManager.getInstance().client.addRequest(request)
    }
}
