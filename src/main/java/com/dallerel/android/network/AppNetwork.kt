/*
 * Sets up the app's HTTP stack: a Gson parser for AndroidNetworking, and a OneNetwork handler that
 * supplies the dev flag, localized error text, an auth interceptor, request field values, log
 * routing and the signing hash. initNetwork takes the Application and registers the parser before
 * it calls OneNetwork.initialize. After that, the handler object answers the library's callbacks.
 */
package com.dallerel.android.network

import android.app.Application
import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.gsonparserfactory.GsonParserFactory
import com.google.gson.GsonBuilder
import com.dallerel.android.BuildConfig
import com.dallerel.android.R
import com.dallerel.android.data.network.interceptor.ApiAuthInterceptor
import gapp.season.encryptlib.hash.HashUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import one.library.framework.ApplicationManager
import one.library.logger.Logger
import one.library.network.OneNetwork
import one.library.network.OneNetworkDefaultHandler
import one.library.network.util.OneNetworkField
import one.library.network.util.UserAgentUtil

object AppNetwork {

    var TAG: String = AppNetwork.javaClass.simpleName

    fun initNetwork(application: Application) {

        // HTML escaping is turned off, so characters such as < > & = and ' stay as written in
        // serialized JSON instead of becoming unicode escapes.
        AndroidNetworking.setParserFactory(
            GsonParserFactory(
                GsonBuilder()
                    .disableHtmlEscaping()
                    .create()
            )
        )

        UserAgentUtil.getUserAgent("Teenpatti/3.2.5")
        OneNetwork.initialize(application, null, object : OneNetworkDefaultHandler() {
            override fun isDev(): Boolean {
                return BuildConfig.DEV
            }

            // Maps the library's error kind names to localized string resources; any other name,
            // null included, falls back to the default handler text.
            override fun getAnErrorTips(anErrorInfo: String?): String? {
                return when (anErrorInfo) {
                    "parseError" -> ApplicationManager.getString(R.string.parse_error)
                    "responseFromServerError" -> ApplicationManager.getString(R.string.server_error)
                    "connectionError" -> ApplicationManager.getString(R.string.net_error)
                    "requestCancelledError" -> ApplicationManager.getString(R.string.request_cancelled_error)
                    else -> super.getAnErrorTips(anErrorInfo)
                }
            }

            override fun onPreInterceptor(
                builder: OkHttpClient.Builder,
                apiType: Int,
                apiTag: String?,
                request: Any?
            ) {
                // ApiAuthInterceptor is added to whatever builder the library hands in, for every
                // api type and tag.
                builder.addInterceptor(ApiAuthInterceptor())
            }

            override fun onAfterInterceptor(
                builder: OkHttpClient.Builder,
                apiType: Int,
                apiTag: String?,
                request: Any?
            ) {
            }

            override fun onApiResult(
                apiType: Int,
                apiTag: String?,
                time: Long,
                responseBody: String?,
                request: Request?,
                response: Response?
            ) {
            }

            // Origin is always "1" and the listed cookie and sign fields are empty strings; only
            // LOG_TAG gets "ApiLog", and any other field, or null, uses the default.
            override fun getFieldString(type: OneNetworkField?): String {
                return when (type) {
                    OneNetworkField.COOKIE_ORIGIN -> {
                        "1"
                    }

                    OneNetworkField.COOKIE_APPID,
                    OneNetworkField.COOKIE_SESSIONID,
                    OneNetworkField.COOKIE_USERID,
                    OneNetworkField.COOKIES,
                    OneNetworkField.SIGN_FIELD,
                    OneNetworkField.SIGN_ID -> ""

                    OneNetworkField.LOG_TAG -> "ApiLog"

                    else -> super.getFieldString(type)
                }
            }

            override fun printLog(
                logTag: String?,
                level: Int,
                msg: String?,
                tr: Exception?
            ): Boolean {

                // Each Android log level goes to the matching Logger call, and only WARN and ERROR
                // pass the exception on.
                when (level) {
                    Log.WARN -> {
                        Logger.warn(logTag, tr, msg)
                    }
                    Log.ERROR -> {
                        Logger.error(logTag, tr, msg)
                    }
                    Log.DEBUG -> {
                        Logger.debug(logTag, msg)
                    }
                    Log.INFO -> {
                        Logger.info(logTag, msg)
                    }
                    Log.VERBOSE -> {
                        Logger.verbose(logTag, msg)
                    }
                    else -> {
                        // Returning false reports an unknown level as not handled, while the five
                        // known levels return true.
                        return false
                    }
                }
                return true
            }

            override fun apiSignHash(data: String?): String {
                // The string to sign is hashed with MD5 through HashUtil.
                return HashUtil.md5(data)
            }

            // Null supplies no host mappings.
            override fun configHosts(): HashMap<String, String>? {
                return null
            }
        })
    }
}
