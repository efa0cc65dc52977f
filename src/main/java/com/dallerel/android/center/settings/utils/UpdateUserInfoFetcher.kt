/*
 * Sends a POST to the account API to change the user's avatar and nickname. The JSON reply is
 * turned into a success or failure callback on the caller's listener. The request is queued on
 * ThunderNetworkClient with caching turned off, so each call reaches the server.
 */
package com.dallerel.android.center.settings.utils

import com.android.volley.Response
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.xl.basic.network.ThunderNetworkClient
import com.xl.basic.network.client.BaseNetworkClient
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike
import org.json.JSONException
import org.json.JSONObject

object UpdateUserInfoFetcher {

    private var MODIFY_USER_INFO_URL = "/api/user/v3/account/modifyuserinfo"
    private const val UPLOAD_USER_AVATAR_URL = "/api/user/v1/file/uploadfile"

    /**
     * 通过后台修改个人信息
     */
    fun requestModifyUserInfo(avatar: String?, nickName: String?, listener: BaseNetworkClient.ResponseListener<JSONObject>) {
        val apiUrl = TPAuthApiUri(MODIFY_USER_INFO_URL)
        val jsonData = JSONObject()
        val jInfoData = JSONObject()
        // The avatar field is sent as given, or as an empty string when the avatar argument is null.
        jInfoData.put("avatar", avatar ?: "")
        // With Android's org.json, putting a null nickname removes the key, so it is left out of
        // the body.
        jInfoData.put("nickname", nickName)
        // The request body has the form {"userinfo": {"avatar": ..., "nickname": ...}}.
        jsonData.put("userinfo", jInfoData)
        val request = AuthJsonRequestLike(com.android.volley.Request.Method.POST, apiUrl.toString(), jsonData, Response.Listener<JSONObject> { response ->
            try {
                val code = response.getInt("code")
                val msg = response.optString("msg")
                // Success needs code 0 and a "data" object. onSuccess receives data.userinfo,
                // which is null if that key is missing. Code 0 without data, or any other code,
                // reports the server's code and msg.
                if (response.getInt("code") == 0) {
                    val data = response.optJSONObject("data")
                    if (data != null) {
                        listener.onSuccess(data.optJSONObject("userinfo"))
                    } else {
                        listener.onFail(BaseNetworkClient.ErrorInfo(code, msg))
                    }
                } else {
                    listener.onFail(BaseNetworkClient.ErrorInfo(code, msg))
                }
            } catch (e: JSONException) {
                listener.onFail(BaseNetworkClient.ErrorInfo(-1, "JSONException"))
            }
        }, Response.ErrorListener { error ->
            listener.onFail(BaseNetworkClient.ErrorInfo.parseVolleyError(error))
        })
        request.setShouldCache(false)
        ThunderNetworkClient.add(request)
    }
}
