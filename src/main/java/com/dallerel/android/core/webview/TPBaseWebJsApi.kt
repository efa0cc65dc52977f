/*
 * Exposes JavaScript bridge calls to a full-page WebView bound to an Activity and a DSBridgeLike
 * view, and routes most work through JsApiBasicImpl. Most calls that touch the activity first
 * check isSafe(activity). Report, auth-send, cache-clear and browser calls then post their work to
 * the activity's UI thread, while cookie refresh and game messages run on the calling thread. When
 * the activity check fails, the call does nothing, and any handler it was given is left
 * unanswered. On each web resume, the page is told to refresh through the "jsNotifyRefresh"
 * handler.
 */
package com.dallerel.android.core.webview

import android.app.Activity
import android.webkit.JavascriptInterface

import com.dallerel.android.core.report.TeenpattiReport
import com.dallerel.library.webview.BaseJsApi
import com.xl.basic.coreutils.log.XLLog

import org.json.JSONException
import org.json.JSONObject

import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DSBridgeLike

open class TPBaseWebJsApi : BaseJsApi<Activity> {

    constructor(activity: Activity, webView: DSBridgeLike) : super(
        activity,
        webView
    ) {

    }

    @JavascriptInterface
    override fun jsRegistBackPressAction(data: Any?, handler: CompletionHandler<JSONObject>?) {
        printLog("jsRegistBackPressAction", data)
        super.jsRegistBackPressAction(data, handler)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsGetAppInfo(any: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsGetAppInfo", any)
        sendToH5CallBack(handler, 0, "ok", JsApiBasicImpl.getAppInfo())
    }

    @JavascriptInterface
    fun jsGetUserInfo(any: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsGetUserInfo", any)
        // A null argument returns at once without calling the handler, so the page's callback
        // never fires.
        if (any == null) {
            return
        }
        JsApiBasicImpl.jsGetUserInfo(activity, any, handler)
    }

    @JavascriptInterface
    fun jsShowToast(any: Any?, handler: CompletionHandler<JSONObject>) {
        JsApiBasicImpl.jsShowToast(any, handler)
    }

    @JavascriptInterface
    fun jsReport(any: Any?) {
        XLLog.e(TAG, "msg = $any")
        // The message is logged whether or not the report is sent. The report runs on the UI
        // thread, and only while the activity passes isSafe.
        if (isSafe(activity)) {
            activity.runOnUiThread {
                TeenpattiReport.doReportFromJs(any)
            }
        }
    }

    @JavascriptInterface
    fun jsSignAuthRequest(jsonData: Any?): JSONObject {
        return try {
            JsApiBasicImpl.jsSignAuthRequest(jsonData as JSONObject)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    @JavascriptInterface
    fun jsSendAuthRequest(msg: Any, handler: CompletionHandler<JSONObject>) {
        // Cast and call failures are caught inside the UI runnable and only logged, so the handler
        // gets no answer in those cases.
        if (isSafe(activity)) {
            activity.runOnUiThread {
                try {
                    JsApiBasicImpl.jsSendAuthRequest(msg as JSONObject, handler)
                } catch (e: Exception) {
                    XLLog.e(TAG, e)
                }
            }
        }
    }

    @JavascriptInterface
    fun clearCache(msg: Any) {
        if (isSafe(activity)) {
            activity.runOnUiThread {
                // The msg argument is not read. The page can trigger a full cache clear, with true
                // passed, at any time while the activity is usable.
                webView.clearCache(true)
            }
        }
    }

    @JavascriptInterface
    open fun jsRefreshCookie(any: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsRefreshCookie", any)
        // Unlike the UI-bound calls above, this one runs on the bridge thread, and JsApiBasicImpl
        // is left to handle threading.
        if (isSafe(activity)) {
            JsApiBasicImpl.refreshLoginCookie(activity, any, handler)
        }
    }

    @JavascriptInterface
    open fun jsGamePostMessage(msg: Any?) {
        printLog("jsGamePostMessage", msg)
        if (isSafe(activity)) {
            JsApiBasicImpl.jsGamePostMessage(msg)
        }
    }

    @JavascriptInterface
    open fun jsOpenBrowser(data: Any?) {
        printLog("jsOpenBrowser", data)
        if (isSafe(activity)) {
            activity.runOnUiThread {
                JsApiBasicImpl.jsOpenBrowser(activity, data as JSONObject)
            }
        }
    }

    fun printLog(func: String, msg: Any?) {
        JsApiBasicImpl.printLog(func, msg)
    }

    fun sendToH5CallBack(
        handler: CompletionHandler<JSONObject>,
        code: Int,
        msg: String,
        data: JSONObject?
    ) {
        JsApiBasicImpl.sendToH5CallBack(handler, code, msg, data)
    }

    override fun onWebResume() {
        super.onWebResume()
        try {
            // This runs after the base resume logic and passes no arguments. Any exception from
            // the bridge is logged so that it cannot break the resume path.
            webView.callHandler("jsNotifyRefresh", null)
        } catch (e: Exception) {
            XLLog.e(TAG, e)
        }
    }

    companion object {
        const val TAG = "WebJsApi"
    }
}
