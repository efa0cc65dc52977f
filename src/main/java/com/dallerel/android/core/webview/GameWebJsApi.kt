/*
 * Handles JS bridge calls from game pages that are not tied to any particular host activity. When
 * a call needs an activity, it looks up the current foreground activity through ActivityHolder.
 * Sharing and cookie refresh are delegated to TPJsApiImpl. Signing and closing pages are handled
 * here.
 */
package com.dallerel.android.core.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import com.dallerel.android.util.AESUtils
import com.dallerel.library.webview.WebBrowserActivity
import com.xl.basic.coreutils.log.XLLog
import one.library.basektx.utils.ActivityHolder
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

/**
 * webview jsapi
 */
class GameWebJsApi : TPBasePopupWebJsApi() {
    @JavascriptInterface
    fun jsShare(msg: Any?, handler: CompletionHandler<JSONObject>) {
        XLLog.d("GameWebJsApi", "msg = $msg")
        try {
            // The current activity can be null here, and any exception thrown during sharing is
            // swallowed.
            TPJsApiImpl.jsShare(ActivityHolder.getInstance().getCurrentActivity(), msg, handler)
        } catch (e: Exception) {
        }

    }

    @JavascriptInterface
    override fun jsRefreshCookie(data: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsRefreshCookie", data)
        val activity: Activity? = ActivityHolder.getInstance().getCurrentActivity()
        TPJsApiImpl.jsRefreshCookie(activity, data, handler)
    }

    @JavascriptInterface
    fun jsGetSign(msg: Any, handler: CompletionHandler<JSONObject>) {
        try {
            // The msg argument must be a JSONObject. Any other type throws a cast exception, which
            // is logged, and the handler is never answered. A missing "signParam" key encrypts an
            // empty string.
            val signStr: String = AESUtils.onethingEncrypt(
                (msg as JSONObject).optString("signParam")
            )
            val obj = JSONObject()
            obj.put("signStr", signStr)
            // A reply code of 0 together with "ok" carries the signature back to the page.
            sendToH5CallBack(handler, 0, "ok", obj)
        } catch (e: Exception) {
            XLLog.e("GameWebJsApi", e)
        }
    }

    @JavascriptInterface
    fun jsCloseAllPage(msg: Any) {
        val list: List<Activity>? = ActivityHolder.getInstance().getActivityList()
        if (list != null) {
            var count = list.size
            // The loop walks from the end of the list and finishes browser activities until it
            // reaches the first one of another type. For example, with [Main, Web, Web] both Web
            // activities are finished and Main stays open.
            while (--count >= 0) {
                val activity: Activity = list[count]
                if (activity is WebBrowserActivity) {
                    activity.finish()
                } else {
                    break
                }
            }
        }
    }
}
