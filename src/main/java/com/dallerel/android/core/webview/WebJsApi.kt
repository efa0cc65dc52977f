/*
 * Exposes JavaScript-bridge methods that a DSBridge page can call. Each method takes a message
 * from the page and answers through its CompletionHandler via sendToH5CallBack, with code 0 for
 * success and -1 for failure. Because JavascriptInterface methods are called on a WebView
 * background thread, most of them check isSafe(activity) and then move activity or UI work onto
 * the main thread with runOnUiThread. The calls cover sharing, cookie refresh, event
 * acknowledgement, log upload, closing web pages, signing and payment.
 */
package com.dallerel.android.core.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import com.dallerel.android.core.R
import com.dallerel.android.data.network.model.UploadLogFileResp
import com.dallerel.android.network.ApiHelper
import com.dallerel.android.pay.BigFunUtil
import com.dallerel.android.util.AESUtils
import com.dallerel.android.util.FileUtil
import com.dallerel.library.webview.WebBrowserActivity
import io.reactivex.schedulers.Schedulers
import one.library.basektx.utils.ActivityHolder
import one.library.logger.Logger
import one.library.logger.RxLogger
import one.library.network.resolver.BaseRespObserver
import org.json.JSONException
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DSBridgeLike
import java.io.File

class WebJsApi(activity: Activity, webView: DSBridgeLike) :
    TPBaseWebJsApi(activity, webView) {


    /**
     * Only logs the message and hands it to TPJsApiImpl, which receives the handler and does the
     * reply.
     */
    @JavascriptInterface
    fun jsShare(msg: Any?, handler: CompletionHandler<JSONObject>) {
        Logger.debug("WebJsApi", "msg = $msg")
        try {
            TPJsApiImpl.jsShare(activity, msg, handler)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Overrides the base class's version. It delegates only when isSafe(activity) returns true.
     */
    @JavascriptInterface
    override fun jsRefreshCookie(data: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsRefreshCookie", data)
        if (isSafe(activity)) {
            TPJsApiImpl.jsRefreshCookie(activity, data, handler)
        }
    }

    /**
     * msg must be a JSONObject. In that case the page always gets 0/"ok". Any other type throws on
     * the cast and is only logged.
     */
    @JavascriptInterface
    fun jsSendEvent(msg: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsSendEvent", msg)
        if (isSafe(activity)) {
            activity.runOnUiThread {
                try {
                    val data = msg as JSONObject
                    val action = data.optString("action")
                    val posts = data.optString("posts")
                    sendToH5CallBack(handler, 0, "ok")
                } catch (e: Exception) {
                    Logger.error("WebJsApi", e, "msg = %s", msg)
                }
            }
        }
    }

    /**
     * Gets the log archive, uploads it with its MD5 on a new thread, and returns the server's key
     * as "path". A failure to get the archive replies -1 "log file is missing". An upload failure
     * replies -1 with the localized net_error text.
     */
    @JavascriptInterface
    fun jsReportLog(data: Any?, handler: CompletionHandler<JSONObject>) {
        printLog("jsReportLog", data)
        if (isSafe(activity)) {
            RxLogger.FileLoggingTree.getArchive()
                .doOnError { t: Throwable? ->
                    try {
                        sendToH5CallBack(handler, -1, "log file is missing", null)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .flatMap { t: File ->
                    Logger.debug("上传日志文件:" + t.absolutePath)
                    ApiHelper.uploadFeedbackFile(t, "log_feedback", FileUtil.getMd5(t))
                }
                .subscribe(object : BaseRespObserver<UploadLogFileResp.Data>() {
                    @Throws(JSONException::class)
                    override fun onSuccess(t: UploadLogFileResp.Data) {
                        val json = JSONObject()
                        json.put("path", t.key)
                        sendToH5CallBack(handler, 0, "ok", json)
                    }

                    override fun onError(isSilent: Boolean, code: Int, msg: String?) {
                        val errorTip = activity.getString(R.string.net_error)
                        sendToH5CallBack(handler, -1, errorTip, null)
                    }
                })
        }
    }

    /**
     * Takes no handler, so the page gets no reply.
     */
    @JavascriptInterface
    fun jsCloseAllPage(msg: Any) {
        if (isSafe(activity)) {
            activity.runOnUiThread {
                val list = ActivityHolder.getInstance().getActivityList()
                if (list != null) {
                    // Walks the activity list from its end and finishes consecutive
                    // WebBrowserActivity entries, stopping at the first other type. For example,
                    // [Main, WebA, WebB] finishes WebB and then WebA, and stops at Main.
                    for (i in list.size - 1 downTo 0) {
                        val activity = list[i]
                        if (activity is WebBrowserActivity) {
                            activity.finish()
                        } else {
                            break
                        }
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun jsGetSign(msg: Any, handler: CompletionHandler<JSONObject>) {
        if (isSafe(activity)) {
            activity.runOnUiThread {
                try {
                    // A missing signParam yields an empty string from optString, which is still
                    // encrypted. The result goes back as "signStr".
                    val defaultText = (msg as JSONObject).optString("signParam")
                    val newStr = AESUtils.onethingEncrypt(defaultText)
                    val json = JSONObject()
                    json.put("signStr", newStr)
                    sendToH5CallBack(handler, 0, "ok", json)
                } catch (e: Exception) {
                    Logger.error("WebJsApi", e, "msg = %s", msg)
                }
            }
        }
    }


    ///// BIG FUN PAY ///////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    fun jsPayByBMart(msg: Any, handler: CompletionHandler<JSONObject>) {
        // Unlike the other methods, this one replies -1 with an empty message when the check
        // fails, so the page always gets an answer.
        if (!isSafe(activity)) {
            sendToH5CallBack(handler, -1, "", null)
            return
        }

        activity.runOnUiThread {
            try {
                val orderId = (msg as JSONObject).optString("orderId")
                BigFunUtil.recharge(activity, orderId, object : BigFunUtil.OnPayListener {
                    override fun onResult(success: Boolean, msg: String?) {
                        // A success maps to 0 and a failure to -1. A null message from the payment
                        // listener becomes an empty string.
                        sendToH5CallBack(handler, if (success) 0 else -1, msg ?: "", null)
                    }

                })
            } catch (e: Exception) {
                // A non-JSONObject msg or an exception from recharge ends here and still sends -1
                // to the page.
                Logger.error("WebJsApi", e, "msg = %s", msg)
                sendToH5CallBack(handler, -1, "", null)
            }
        }
    }
}
