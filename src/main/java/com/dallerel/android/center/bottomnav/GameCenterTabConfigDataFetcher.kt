/*
 * Requests the game-tab navigation config from the server and hands out the parsed tab list only
 * after its icons are stored locally. For a response with code 0, the "navs" array under "data" is
 * parsed, and its icons are fetched through BottomTabImageDownloader. When all icons succeed, the
 * raw array is written to the disk cache on a pool thread and the listener receives the list. A
 * non-zero code, a JSON error, a network error or an icon failure all reach listener.onFail on the
 * UI thread through onFail.
 */
package com.dallerel.android.center.bottomnav

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.ThunderNetworkClient
import com.xl.basic.network.client.BaseNetworkClient
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike
import org.json.JSONException
import org.json.JSONObject

class GameCenterTabConfigDataFetcher : BaseNetworkClient() {

    companion object {
        const val TAG = "GameCenterTabConfigDataFetcher"
    }

    fun getConfig(
        listener: ResponseListener1<List<HomePageInfo>>
    ) {
        val uri = TPAuthApiUri("/api/game_tab/v1/app/navs")
        val jsonRequest = AuthJsonRequestLike(uri.toString(), Response.Listener<JSONObject> { response ->
            XLLog.d(TAG, "getConfig() response=$response");
            try {
                // getInt throws JSONException when "code" is missing or not numeric, which the
                // catch below reports as "JSONException".
                val code = response.getInt("code")
                if (code == 0) {
                    val jsonObject = response.optJSONObject("data")
                    val jsonArray = jsonObject?.optJSONArray("navs")
                    val data = HomePageInfo.parseList(jsonArray)
                    // 下载icon
                    BottomTabImageDownloader.downloadBottomTabImages(data,
                        object: BottomTabImageDownloader.OnImageDownloadListener {
                            override fun onComplete(isSuccess: Boolean) {
                                XLLog.d(TAG, "downloadBottomTabImages() isSuccess=$isSuccess")
                                if (isSuccess) {
                                    // The file write runs on a pool thread, so this UI-thread
                                    // callback does no disk I/O; the write and onSuccess are not
                                    // ordered with respect to each other.
                                    XLThreadPool.execute { BottomTabFileManager.saveConfigToCacheFile(jsonArray) };
                                    // This runs on the UI thread, because the downloader posts its
                                    // result there.
                                    listener.onSuccess(data)
                                } else {
                                    onFail(listener, "icon download fail")
                                }
                            }
                        })
                } else {
                    // The failure message is the server code as text, for example "3".
                    onFail(listener, code.toString())
                }
            } catch (e: JSONException) {
                onFail(listener, "JSONException")
            }
        }, Response.ErrorListener { error: VolleyError ->
            XLLog.d(TAG, "getConfig - onErrorResponse: $error")
            onFail(listener, error.message)
        })

        // Volley's response cache is turned off, so each call goes to the network.
        jsonRequest.setShouldCache(false)
        ThunderNetworkClient.add(jsonRequest)
    }

    /**
     * Every failure path passes through here so that listener.onFail always runs on the UI thread.
     */
    private fun onFail(listener: ResponseListener1<List<HomePageInfo>>, error: String?) {
        XLThreadPool.executeOnUiThread {
            listener.onFail(error)
        }
    }
}
