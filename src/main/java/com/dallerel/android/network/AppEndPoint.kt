/*
 * Holds the API base URL, which is chosen from the build flag when the object is first loaded, and
 * the endpoint URLs built from it.
 */
package com.dallerel.android.network

import com.dallerel.android.BuildConfig
import one.library.logger.Logger

object AppEndPoint {

    internal var API_URL = "https://api.cardroom.example"
    private const val API_BASE_URL_INNER = "http://api-dev.cardroom.example"
    private const val API_BASE_URL_ALPHA = "http://test-api-rummy.cardroom.example"
    private const val API_BASE_URL_STABLE_OLD = "https://api.cardroom.example"

    const val DEV_INNER = 1
    const val TEST = 2
    const val PUBLISH = 3

    init {
        switchEnv()
    }

    private fun switchEnv() {

        Logger.debug("switchEnv")

        val env = getCurrentEnv()
        if (env == DEV_INNER) {
            // 开发环境（优先内网)
            API_URL = API_BASE_URL_INNER
        } else if (env == TEST) {
            // 测试环境
            API_URL = API_BASE_URL_ALPHA
        } else {
            // 生产环境
            API_URL = API_BASE_URL_STABLE_OLD
        }
    }

    /**
     * BuildConfig.DEV builds map to TEST and all others map to PUBLISH.
     */
    fun getCurrentEnv() = if (BuildConfig.DEV) TEST else PUBLISH


    // 请求接口
    var API_UPLOAD_FEEDBACK_FILE = lazy { API_URL + "/api/user/v1/feedback/uploadfeedbackfile" }

}
