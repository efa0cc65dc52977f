/*
 * Rewrites every outgoing OkHttp request. It sets Accept-Language from the stored app language and
 * adds a Host header when the URL matches a configured host entry. With auth enabled and a
 * Facebook account signed in, it also adds a Bearer Authorization header built from the stored
 * access token.
 */
package com.dallerel.android.data.network.interceptor

import com.dallerel.android.core.account.UserInfoManagerImpl
import com.dallerel.android.data.local.MmkvHelper

import okhttp3.Interceptor
import okhttp3.Response

import one.library.network.OneNetwork

class ApiAuthInterceptor(private var enableApiAuth: Boolean = true) :
    Interceptor {

    companion object {
        const val TAG = "ApiAuthInterceptor"
        const val HOST_KEY = "Host"
        const val LANGUAGE_KEY = "Accept-Language"
    }

    private var hosts: Map<String, String>? = null

    /**
     * The host map is fetched only once, when the interceptor is built.
     */
    init {
        hosts = OneNetwork.getInstance().networkHandler.configHosts()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newRequestBuilder = originalRequest.newBuilder()

        newRequestBuilder.header(LANGUAGE_KEY, MmkvHelper.language)

        val url = originalRequest.url().toString()
        // 域名处理，按照配置逻辑处理
        getHost(url)?.takeIf { it.isNotEmpty() }?.also {
            newRequestBuilder.addHeader(HOST_KEY, it)
        }

        // 添加统一的 Authorization 头
        if (enableApiAuth && UserInfoManagerImpl.isAccountFacebook() && isAuthEndPoint(url)) {
            newRequestBuilder.addHeader("Authorization", "Bearer ${UserInfoManagerImpl.getXBaseAccessToken()}")
        }

        return chain.proceed(newRequestBuilder.build())
    }

    private fun getHost(url: String?): String? {
        return if (url == null || hosts == null) null else hosts!!.keys.firstOrNull {
            url.contains(it)
        }?.let { hosts!![it] }
    }

    /**
     * 判断请求是否使用统一token验证
     */
    private fun isAuthEndPoint(requestUrl: String): Boolean {
        return true
    }
}
