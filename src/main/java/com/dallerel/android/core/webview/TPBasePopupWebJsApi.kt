/*
 * Exposes JavaScript bridge calls to a page shown in a WebDialogFragment host, and hands most of
 * the work to JsApiBasicImpl, often after logging the call through printLog. Asynchronous calls
 * answer the page through a dsbridge CompletionHandler with a code, a message and optional data,
 * where 0 with "ok" means success. The host and its activity can both be null, so calls reach them
 * through safe calls. Android runs JavascriptInterface methods off the main thread, so dismissing
 * the dialog and opening a browser are posted to the activity's UI thread.
 */
package com.dallerel.android.core.webview

import android.content.Context
import android.webkit.JavascriptInterface

import com.dallerel.android.core.report.TeenpattiReport
import com.dallerel.library.webview.BaseHostedJsApi
import com.xl.basic.coreutils.log.XLLog

import org.json.JSONException
import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

open class TPBasePopupWebJsApi : BaseHostedJsApi<WebDialogFragment>() {

    @JavascriptInterface
    fun jsClosePage(msg: Any) {
        // If the host or its activity is already gone, the posted runnable never runs and the
        // dialog stays as it is.
        host?.activity?.runOnUiThread {
            host?.dismissAllowingStateLoss()
        }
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
        JsApiBasicImpl.jsGetUserInfo(host.activity, any, handler)
    }

    @JavascriptInterface
    open fun jsRefreshCookie(any: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsRefreshCookie", any)
        // If the host or its activity is null, nothing runs and the page's handler is never
        // answered.
        host?.apply {
            activity?.apply {
                JsApiBasicImpl.refreshLoginCookie(this, any, handler)
            }
        }
    }

    @JavascriptInterface
    fun jsSignAuthRequest(jsonData: Any?): JSONObject {
        // A non-JSONObject argument fails the cast, and any exception while signing returns an
        // empty JSONObject to the page instead of failing the call.
        return try {
            JsApiBasicImpl.jsSignAuthRequest(jsonData as JSONObject)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    @JavascriptInterface
    fun jsSendAuthRequest(msg: Any, handler: CompletionHandler<JSONObject>) {
        try {
            // A failed cast or call is only logged, so the handler gets no answer in that case.
            JsApiBasicImpl.jsSendAuthRequest(msg as JSONObject, handler)
        } catch (e: Exception) {
            XLLog.e(TAG, e)
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsGetGameInfo(any: Any?, handler: CompletionHandler<JSONObject>) {
        // h5ExtraData is parsed as a JSON string. If it is null, the page gets code 0 with null
        // data, and a malformed string throws JSONException out of this method.
        val obj = host?.h5ExtraData?.let { JSONObject(it) }
        sendToH5CallBack(handler, 0, "ok", obj)
    }

    @JavascriptInterface
    fun jsShowToast(any: Any?, handler: CompletionHandler<JSONObject>) {
        JsApiBasicImpl.jsShowToast(any, handler)
    }

    @JavascriptInterface
    fun jsReport(any: Any?) {
        XLLog.e(TAG, "msg = $any")
        TeenpattiReport.doReportFromJs(any)
    }

    @JavascriptInterface
    open fun jsGamePostMessage(msg: Any?) {
        printLog("jsGamePostMessage", msg)
        JsApiBasicImpl.jsGamePostMessage(msg)
    }

    @JavascriptInterface
    open fun jsOpenBrowser(data: Any?) {
        printLog("jsOpenBrowser", data)
        host?.apply {
            activity?.runOnUiThread {
                // The cast to JSONObject happens inside the UI runnable, so a wrong argument type
                // throws on the UI thread, not on the bridge thread.
                JsApiBasicImpl.jsOpenBrowser(activity as Context, data as JSONObject)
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

    companion object {
        const val TAG = "GameWebJsApi"
    }
}
