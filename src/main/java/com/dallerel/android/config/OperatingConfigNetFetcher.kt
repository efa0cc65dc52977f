/*
 * Fetches the configuration for one operating position over the network and hands the parsed
 * result to a listener. fetchOperatingConfig first moves to a pool thread. It then builds the URL
 * from the base path plus the position code and queues an authenticated GET on the shared network
 * client. The response handler parses only the first entry of the data.grids array into an
 * OperatingConfig. Every outcome, success or failure, is posted through runInUiThread before the
 * listener is called, and a null listener means the request still runs but its result is dropped.
 */
package com.dallerel.android.config

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.network.ThunderNetworkClient
import com.xl.basic.network.client.BaseNetworkClient
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike
import org.json.JSONObject

/**
 * 运营位配置网络请求客户端
 */
class OperatingConfigNetFetcher : BaseNetworkClient() {

    /**
     * operatingPosition is appended to the path as it is, so OPERATING_POSITION_HOME_POPUPS gives
     * a URL ending in /pos/grids/home_popups; the companion constants hold the known codes.
     */
    fun fetchOperatingConfig(operatingPosition: String, listener: ResponseListener1<OperatingConfig?>?) {
        XLThreadPool.execute(
            object : Runnable {
                override fun run() {
                    val url = TPAuthApiUri(OPERATING_CONFIG_URL).toString() + operatingPosition
                    ThunderNetworkClient.add(
                            AuthJsonRequestLike(
                                    Request.Method.GET, url, object : Response.Listener<JSONObject?> {
                                override fun onResponse(response: JSONObject?) {
                                    // A missing body or a non-zero code is a failure; optInt
                                    // yields 0 when code is absent, so a body without a code field
                                    // still passes this check.
                                    if (response != null && response.optInt("code") == 0) {
                                        val dataObject = response.optJSONObject("data")
                                        val jsonGrids = dataObject?.optJSONArray("grids")
                                        // An absent data object, an absent grids array or an empty
                                        // array all end in onFail; when several grids arrive, only
                                        // index 0 is read.
                                        if (jsonGrids != null && jsonGrids.length() > 0) {
                                            val gridObject = jsonGrids.optJSONObject(0)
                                            // A null result from pauseFrom is reported as a
                                            // failure in the same way as a bad response.
                                            val operatingConfig: OperatingConfig? = OperatingConfig.pauseFrom(gridObject)
                                            if (operatingConfig == null) {
                                                runInUiThread(object : Runnable {
                                                    override fun run() {
                                                        if (listener != null) {
                                                            // Every failure path passes an empty message, so a
                                                            // listener cannot tell a server error from a parse
                                                            // or network error.
                                                            listener.onFail("")
                                                        }
                                                    }
                                                })
                                            } else {
                                                runInUiThread(object : Runnable {
                                                    override fun run() {
                                                        if (listener != null) {
                                                            listener.onSuccess(operatingConfig)
                                                        }
                                                    }
                                                })
                                            }
                                        } else {
                                            runInUiThread(object : Runnable {
                                                override fun run() {
                                                    if (listener != null) {
                                                        listener.onFail("")
                                                    }
                                                }
                                            })
                                        }
                                    } else {
                                        runInUiThread(object : Runnable {
                                            override fun run() {
                                                if (listener != null) {
                                                    listener.onFail("")
                                                }
                                            }
                                        })
                                    }
                                }
                            }, object : Response.ErrorListener {
                                // Volley network and HTTP errors take the same route as a bad
                                // body, and the VolleyError itself is discarded.
                                override fun onErrorResponse(error: VolleyError) {
                                    runInUiThread(object : Runnable {
                                        override fun run() {
                                            if (listener != null) {
                                                listener.onFail("")
                                            }
                                        }
                                    })
                                }
                            })
                    )
                }
            })
    }

    companion object {
        /**
         * The relative API path keeps its trailing slash because the position code is appended
         * directly after it.
         */
        private const val OPERATING_CONFIG_URL = "/api/game_tab/v1/app/pos/grids/"

        /**
         * 首页悬浮挂件的运营位code
         */
        const val OPERATING_POSITION_HOME_PENDANT = "gif_pendant"

        /**
         * 首页弹窗的运营位code
         */
        const val OPERATING_POSITION_HOME_POPUPS = "home_popups"
    }
}
