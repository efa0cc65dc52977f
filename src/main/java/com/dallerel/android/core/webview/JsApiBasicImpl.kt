/*
 * Serves the native side of calls made from web pages in a WebView. It builds app, device and user
 * JSON, can start a login first, signs and sends authenticated HTTP requests, shows toasts, posts
 * bridge messages and opens browser pages. Most entry points answer through sendToH5CallBack,
 * which wraps the result in a code, message and data envelope. The two request senders instead
 * report the HTTP outcome through httpRequestCallback or httpRequestCallback2. Both senders build
 * their requests with prepareHttpRequestBasicParams and queue them on one shared JsHttpClient,
 * whose request client is set once when the object initializes.
 */
package com.dallerel.android.core.webview

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager

import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.login.LoginCallback
import com.dallerel.android.core.deviceid.DeviceUtil
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.dallerel.android.core.games.webview.WebViewParams
import com.dallerel.android.core.games.webview.custom.BaseWebViewJsBridge
import com.dallerel.android.xlbasic.AppBasicInfo
import com.dallerel.android.xlbasic.XLAuthClientManager
import com.xl.basic.appcustom.base.AppCustomBase
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.auth.internal.RequestClientBase
import com.xl.basic.web.jsbridge.JsBridgeCallback
import com.xl.basic.web.webview.core.httpclient.JsHttpClient
import com.xl.basic.xlui.widget.toast.XLToast

import org.json.JSONException
import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

object JsApiBasicImpl {

    private const val TAG = "JsApiBasicImpl"

    /**
     * One client is shared by jsSendAuthRequest and xlSendAuthRequest, and each request is queued
     * on it through addRequestBuilder.
     */
    private val sJsHttpClient =
        JsHttpClient()

    /**
     * Runs once, on first access to the object. The auth client must be a RequestClientBase by
     * then, or the cast throws and initialization fails.
     */
    init {
        sJsHttpClient.setRequestClient(
            XLAuthClientManager.getInstance().client as RequestClientBase
        )
    }

    /**
     * Checked after a hop to the main thread so that no UI is started for an activity that is
     * finishing or destroyed. A null activity is passed straight to AndroidUtil.
     */
    fun isSafe(activity: Activity?): Boolean {
        return !AndroidUtil.isActivityFinishingOrDestroyed(activity)
    }

    /**
     * Both "version" and "appVersion" carry the version name, and both "flavor" and "partnerID"
     * carry the channel id.
     */
    @Throws(JSONException::class)
    fun getAppInfo(): JSONObject {
        return JSONObject().also {
            it.put("origin", 1)
            it.put("version", AppBasicInfo.getVersionName())
            it.put("language", AppBasicInfo.getAppLanguageCode())
            it.put("flavor", AppBasicInfo.getChannelId())
            it.put("versionCode", AppBasicInfo.getVersionCode())
            it.put("appVersion", AppBasicInfo.getVersionName())
            it.put("systemVersion", Build.VERSION.RELEASE)
            it.put(
                "productID",
                AppCustomBase.implementationOf("teenpatti").appCustomOptions.getProductId()
            )
            it.put(
                "partnerID",
                AppBasicInfo.getChannelId()
            )
            it.put("deviceID", DeviceUtil.getHubbleDeviceId())
            it.put("tpDeviceID", DeviceUtil.getXLDeviceId())
        }
    }

    /**
     * Returns an empty object when the account manager is null. Otherwise it reads localUserInfo,
     * and user_type follows isAccountLogin.
     */
    fun getUserInfo(): JSONObject {
        val json = JSONObject()
        GameCoreModule.getInstance().accountManager?.apply {
            val userInfo = this.localUserInfo
            json.put("userId", userInfo.getUserId())
            json.put("name", userInfo.getName())
            json.put("picture", userInfo.getPicture())
            json.put("email", userInfo.getEmail())
            json.put("phone_number", userInfo.getPhoneNumber())
            json.put("user_type", if (this.isAccountLogin) 1 else 0) // 0 普通用户 1 账号登录用户
        }
        return json
    }

    /**
     * When data is null, the call returns before the handler is completed, so the page gets no
     * reply.
     */
    fun jsGetUserInfo(
        activity: Activity?,
        data: Any?,
        handler: CompletionHandler<JSONObject>
    ) {
        printLog("jsGetUserInfo", data)

        if (data == null) {
            return
        }

        // Data that is not a JSONObject throws ClassCastException here.
        val json = data as JSONObject

        // forceLogin为true且当前没有登录用户时，先拉起登录；否则直接返回当前的用户信息。
        val forceLogin = json.optBoolean("forceLogin", false)

        // forceAccountLogin是否强制登录一个非游客账号
        val forceAccountLogin = json.optBoolean("forceAccountLogin", false)

        val from = json.optString("from")

        // For example, forceLogin true with no login user gives true. forceLogin false and
        // forceAccountLogin true, while signed in without an account login, also gives true. Any
        // logged-in account login gives false.
        val accountManager = GameCoreModule.getInstance().accountManager!!
        // 需要强制重新登录
        val needNewLogin = if (forceLogin && !accountManager.hasLoginUser()) {
            true
        } else {
            forceAccountLogin && !accountManager.isAccountLogin
        }

        if (needNewLogin) {
            // The login page is posted to the main handler because it starts UI. If the activity
            // is gone by the time the post runs, the handler is never completed.
            XLThreadPool.getMainHandler().post {
                if (!isSafe(activity)) {
                    return@post
                }
                // 重新开始登录
                accountManager.loginManager.startLoginPage(
                    activity as Context,
                    forceAccountLogin,
                    object : LoginCallback {
                        override fun onLoginSuccess(result: JSONObject?) {
                            val userInfo: JSONObject = getUserInfo()
                            sendToH5CallBack(handler, 0, "ok", userInfo)
                        }

                        // Both outcomes complete with code 0, so the page can tell whether a login
                        // happened only by comparing the returned user info.
                        override fun onLoginFailure(result: JSONObject?) {
                            // 登录取消或失败，还是返回原有的用户信息
                            val userInfo: JSONObject = getUserInfo()
                            sendToH5CallBack(handler, 0, "ok", userInfo)
                        }
                    },
                    null,
                    from
                )
            }
        } else {
            // When no new login is needed, the reply is sent at once on the calling thread.
            sendToH5CallBack(handler, 0, "ok", getUserInfo())
        }
    }

    /**
     * Work runs on the activity's UI thread, and with a null activity nothing runs and no reply is
     * sent. The login is synced to H5 before the cookies are read, so the returned value reflects
     * that sync.
     */
    fun refreshLoginCookie(activity: Activity?, data: Any?, handler: CompletionHandler<JSONObject>) {
        XLLog.d("jsRefreshCookie", data.toString())
        activity?.runOnUiThread {
            val accountManager = GameCoreModule.getInstance().accountManager!!
            accountManager.loginManager.syncLoginToH5()
            // orEmpty turns a null cookie list into an empty one, which gives an empty cookie
            // string.
            val cookies = GameCoreModule.getInstance().accountManager!!.getCookieForH5().orEmpty()
            val sb = StringBuilder()
            for (cookie in cookies) {
                sb.append(cookie)
            }
            val resultJson = JSONObject()
            resultJson.put("cookie", sb)
            sendToH5CallBack(handler, 0, "ok", resultJson)
        }
    }

    /**
     * An empty url returns without completing the callback. On success the status is reported as
     * 200 whatever the server sent. On error the real status is reported with empty response text.
     */
    fun jsSendAuthRequest(params: JSONObject,
                                  callback: CompletionHandler<JSONObject>) {
        val url = params.optString("url")
        if (TextUtils.isEmpty(url)) {
            return
        }
        XLLog.d(TAG, "jsSendAuthRequest start "
                + "--url=$url")
        val request: JsHttpClient.RequestBuilder = JsHttpClient.newSigRequest(url)
        prepareHttpRequestBasicParams(request, url, params)
        request.setResponseListener(object : JsHttpClient.ResponseListener {
            override fun onResponse(error: Int, status: Int, response: String?) {
                if (error == 0) {
                    // The !! throws if a successful response arrives with null text.
                    httpRequestCallback(callback, true, 200, error, response!!)
                    XLLog.d(TAG, "jsSendAuthRequest end success --url=$url")
                } else {
                    httpRequestCallback(callback, false, status, error, "")
                    XLLog.d(TAG, "jsSendAuthRequest end error --url=$url")
                }
            }
        })
        sJsHttpClient.addRequestBuilder(request)
    }

    /**
     * Signs the request without sending it. An empty url returns an empty object. signMethod
     * defaults to GET and is a separate key from the "method" key that the senders read.
     */
    @Throws(JSONException::class)
    fun jsSignAuthRequest(params: JSONObject): JSONObject {
        val result = JSONObject()
        val url = params.optString("url")
        if (TextUtils.isEmpty(url)) {
            return result
        }
        val method = params.optString("signMethod", "GET")
        val body = params.optString("body")
        XLLog.d(TAG, "jsSignAuthRequest --url=$url")
        val signedUrl: String = XLAuthClientManager.getInstance()
            .signAuthUrl(url, method, body)
        result.put("url", url)
        result.put("requestUrl", signedUrl)
        val headers = XLAuthClientManager.getInstance().authRequestHeaders
        result.put("headers", headers)
        return result
    }

    /**
     * The envelope code is 0 or -1, and the message is "error,status". For example, error 0 with
     * status 200 gives "0,200", and error 3 with status 500 gives "3,500". The raw HTTP fields sit
     * under "data".
     */
    private fun httpRequestCallback(
        callback: CompletionHandler<JSONObject>,
        result: Boolean,
        statusCode: Int,
        error: Int,
        response: String
    ) {
        val statusJson = JSONObject()
        statusJson.put("isSuccess", result)
        statusJson.put("responseText", response)
        statusJson.put("status", statusCode)
        val resultJson = JSONObject()
        val code: Int = if (result) 0 else -1
        resultJson.put("code", code)
        resultJson.put("message", "$error,$statusCode")
        resultJson.put("data", statusJson)
        callback.complete(resultJson)
    }

    /**
     * Carries the same three fields as httpRequestCallback, but without the envelope. The
     * parameter must be set before makeJavascript builds the script, and execute runs it.
     */
    private fun httpRequestCallback2(
        jsCallback: JsBridgeCallback,
        result: Boolean,
        statusCode: Int,
        error: Int,
        response: String
    ) {
        val data: MutableMap<String, Any> = HashMap()
        data["isSuccess"] = result
        data["responseText"] = response
        data["status"] = statusCode
        jsCallback.setCallbackParam(data)
        jsCallback.makeJavascript()
        jsCallback.execute()
    }

    /**
     * Follows the same flow as jsSendAuthRequest, with the same empty-url return and status rules,
     * but reports through a JsBridgeCallback.
     */
    fun xlSendAuthRequest(params: JSONObject, callback: JsBridgeCallback) {
        val url = params.optString("url")
        if (TextUtils.isEmpty(url)) {
            return
        }
        XLLog.d(TAG, "xlSendAuthRequest start "
                + "--url=$url")
        val request: JsHttpClient.RequestBuilder = JsHttpClient.newSigRequest(url)
        prepareHttpRequestBasicParams(request, url, params)
        request.setResponseListener(object : JsHttpClient.ResponseListener {
            override fun onResponse(error: Int, status: Int, response: String?) {
                if (error == 0) {
                    httpRequestCallback2(callback, true, 200, error, response!!)
                    XLLog.d(TAG, "xlSendAuthRequest end success --url=$url")
                } else {
                    httpRequestCallback2(callback, false, status, error, "")
                    XLLog.d(TAG, "xlSendAuthRequest end error --url=$url")
                }
            }
        })
        sJsHttpClient.addRequestBuilder(request)
    }

    /**
     * A missing timeout makes optInt return 0, which is passed through as is. An empty method
     * becomes GET. A non-empty postContent becomes the body.
     */
    private fun prepareHttpRequestBasicParams(
        request: JsHttpClient.RequestBuilder,
        url: String,
        params: JSONObject
    ) {
        val timeout = params.optInt("timeout")
        val method = params.optString("method")
        request.setMethod(if (TextUtils.isEmpty(method)) "GET" else method)
            .setTimeout(timeout)
        val content = params.optString("postContent")
        if (!TextUtils.isEmpty(content)) {
            request.setBodyContent(content)
        }
        // Header values are read with optString, and empty ones are skipped.
        val headerJsonObj = params.optJSONObject("header")
        if (headerJsonObj != null) {
            val iterator = headerJsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = headerJsonObj.optString(key)
                if (!TextUtils.isEmpty(value)) {
                    request.addHeader(key, value)
                }
            }
        }
        // The WebView cookie for the url is added only when withWebCookie is true and the page
        // gave no Cookie header, so a page-supplied cookie wins.
        if (params.optBoolean("withWebCookie") && !request.hasHeader("Cookie")) {
            request.addHeader(
                "Cookie",
                CookieManager.getInstance().getCookie(url)
            )
        }
    }

    /**
     * A msg that is not a JSONObject throws inside the try and is answered with -1, "error" and no
     * data. The toast uses the application context, so no activity is needed.
     */
    fun jsShowToast(msg: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsToast", msg)
        try {
            val message = (msg as JSONObject).optString("message")
            XLToast.showToast(XLApplicationBase.getApplicationContext(), message)
            sendToH5CallBack(handler, 0, "ok", JSONObject())
        } catch (e: Exception) {
            XLLog.e("GameWebJsApi", e)
            sendToH5CallBack(handler, -1, "error", null)
        }
    }


    /**
     * A null message, or one whose text is empty, is dropped without posting.
     */
    fun jsGamePostMessage(msg: Any?) {
        printLog("jsGamePostMessage", msg)
        val message = msg?.toString()
        if (TextUtils.isEmpty(message)) {
            return
        }
        BaseWebViewJsBridge.postBridgeMessage(message)
    }

    /**
     * A missing "from" becomes "browser" as the page source. A missing openType is read by optInt
     * as 0.
     */
    fun jsOpenBrowser(context: Context, params: JSONObject?) {
        if (params == null) {
            return
        }
        val title = params.optString("title")
        val url = params.optString("url")
        val openType = params.optInt("openType")
        val from = params.optString("from")
        XLLog.d("JsInterface", "from$from")
        val pageFrom = if (TextUtils.isEmpty(from)) "browser" else from
        val extraData = params.optString("extra_data")
        val bgColor = params.optString("bgColor")
        GameBrowserUtil.gotoBrowser(
            context,
            openType,
            WebViewParams(url)
                .setTitle(title)
                .setPageFrom(pageFrom)
                .setExtraData(extraData)
                .setBgColor(bgColor)
        )
    }

    /**
     * A null data removes the "data" key, because JSONObject.put drops the mapping for null. If a
     * JSONException is thrown, it is printed and the handler is not completed.
     */
    fun sendToH5CallBack(
        handler: CompletionHandler<JSONObject>, code: Int, msg: String,
        data: JSONObject?
    ) {
        try {
            val jsonData = JSONObject()
            jsonData.put("code", code)
            jsonData.put("message", msg)
            jsonData.put("data", data)
            // data may hold cookies or personal info, so only code and message are logged
            XLLog.d("sendToH5CallBack:", "code=$code, message=$msg")
            handler.complete(jsonData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Logs at error level, and only when logcat output is enabled.
     */
    fun printLog(func: String, data: Any?) {
        if (XLLog.shouldLogcat()) {
            XLLog.e("GameWebJsApi", "recevice $func:\n$data")
        }
    }
}
