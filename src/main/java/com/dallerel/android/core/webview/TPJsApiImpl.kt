/*
 * Holds share and cookie-refresh helpers that bridge classes can call with an activity and a
 * dsbridge handler. Every path ends in exactly one JsApiBasicImpl.sendToH5CallBack answer, except
 * when a null activity drops the cookie result. jsShare validates the activity, reads share fields
 * from a JSONObject into a ServerShareInfo, and builds link info through ShareFactory. It then
 * hands that to ShareHelper.directShare, whose listener result is turned into an answer by
 * shareCallback. jsRefreshCookie asks UserInfoManagerImpl to refresh the access token, then on the
 * UI thread syncs the H5 cookies into the app's cookie store and returns them to the page.
 */
package com.dallerel.android.core.webview

import android.app.Activity
import android.text.TextUtils

import com.dallerel.android.core.account.AccountManagerImpl
import com.dallerel.android.core.account.UserInfoManagerImpl
import com.dallerel.android.core.mmkv.GameMmkv
import com.dallerel.android.util.AppConstants
import com.dallerel.android.util.AppUtil
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.share.teenpatti.ShareFactory
import com.xl.basic.share.teenpatti.ShareHelper
import com.xl.basic.share.teenpatti.ShareReport
import com.xl.basic.share.teenpatti.model.ServerShareInfo
import com.xl.basic.share.teenpatti.model.ShareInfo
import com.xl.basic.share.teenpatti.platform.SharePlatformItem

import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

object TPJsApiImpl {

    private const val TAG = "WebJsApi"

    fun jsShare(
        activity: Activity?,
        data: Any?,
        handler: CompletionHandler<JSONObject>
    ) {
        XLLog.d(TAG, "msg = $data")
        // A missing or destroyed activity is answered with -1 "error" at once, before any UI work
        // is posted.
        if (activity == null || activity.isDestroyed) {
            sendToH5CallBack(handler, -1, "error", null)
            return
        }
        // All parsing and sharing run on the UI thread. Any exception inside is logged and
        // answered with -1, so the page always gets a reply from this block.
        activity.runOnUiThread {
            try {
                if (data is JSONObject) {
                    // Absent keys fall back to defaults: platform uses a fixed package name, from
                    // is "", share_style is 0, and is_invite is false.
                    val platform = data.optString("platform", "com.whatsapp")
                    val title = data.optString("title")
                    val url = data.optString("url")
                    val shareContentType = data.optString("share_content_type")
                    val from = data.optString("from", "")
                    val shareStyle = data.optInt("share_style", 0)
                    val isShareWithApk = data.optBoolean("is_with_apk")
                    val apkChannel = data.optString("apk_channel")
                    val isInviteMsg = data.optBoolean("is_invite", false)
                    val serverShareInfo = ServerShareInfo()
                    serverShareInfo.setShareStyle(shareStyle)
                    serverShareInfo.setShareUrl(url)
                    serverShareInfo.setShareText(title)
                    serverShareInfo.setImageUrl(data.optString("share_image_url"))
                    serverShareInfo.setVideoUrl(data.optString("share_video_url"))
                    serverShareInfo.setApkName(data.optString("apk_name"))
                    serverShareInfo.setIsShareWithApk(isShareWithApk)
                    serverShareInfo.setApkChannel(apkChannel)
                    // The click is reported before validation, so requests rejected just below are
                    // still counted.
                    ShareReport.reportShareClick(from)
                    // A URL is required unless the APK itself is shared. For example, url "" with
                    // is_with_apk false is rejected with -1, but url "" with is_with_apk true
                    // continues.
                    if (TextUtils.isEmpty(url) && !isShareWithApk) {
                        sendToH5CallBack(handler, -1, "error", null)
                        return@runOnUiThread
                    }
                    val shareLinkInfo = ShareFactory.createCommonShareLinkInfo(url, title, from, shareContentType, isInviteMsg, serverShareInfo)
                    // The invite code is looked up by the local user id and passed on only when it
                    // is non-empty. Otherwise ShareHelper keeps whatever code it already had.
                    if (isInviteMsg) {
                        val inviteCode: String? =
                            GameMmkv.getInviteCode(AccountManagerImpl.localUserId)
                        if (!TextUtils.isEmpty(inviteCode)) {
                               ShareHelper.getInstance().setInviteCode(inviteCode)
                        }
                    }
                    ShareHelper.getInstance()
                        .directShare(
                            activity,
                            platform,
                            shareLinkInfo,
                            object : ShareHelper.DirectShareListener {
                                override fun onShareComplete(
                                    sharePlatformItem: SharePlatformItem?,
                                    shareInfo: ShareInfo?,
                                    shareResult: Int
                                ) {
                                    // The answer is sent only when the share finishes, so the
                                    // page's callback waits for the share outcome.
                                    shareCallback(shareResult, sharePlatformItem, handler)
                                }
                            })
                } else {
                    // Data that is not a JSONObject, including null, is answered with -1.
                    sendToH5CallBack(handler, -1, "error", null)
                }
            } catch (e: Exception) {
                XLLog.e(TAG, e)
                sendToH5CallBack(handler, -1, "error", null)
            }
        }
    }
    fun jsRefreshCookie(
        activity: Activity?,
        any: Any?,
        handler: CompletionHandler<JSONObject>
    ) {
        // A null argument is logged as the text "null".
        XLLog.d("jsRefreshCookie", any.toString())
        UserInfoManagerImpl.refreshAccessToken(object : UserInfoManagerImpl.OnRefreshAccessTokenListener {
            override fun onRefreshResult(isSuccess: Boolean) {
                // With a null activity, the result is dropped and the handler is never answered.
                if (null == activity) {
                    return
                }
                activity.runOnUiThread(Runnable({
                    if (isSuccess) {
                        // A null cookie list becomes empty, so success still answers code 0 with
                        // an empty cookie value.
                        val cookies: List<String> = AccountManagerImpl.getCookieForH5().orEmpty()
                        AppUtil.syncCookie(
                            activity,
                            AppConstants.DOMAIN_H5_ARRAY,
                            cookies
                        )
                        // Cookies are joined with no separator, so ["a=1;", "b=2;"] becomes
                        // "a=1;b=2;", and each entry's own text must carry any delimiter.
                        val sb = StringBuilder()
                        for (cookie in cookies) {
                            sb.append(cookie)
                        }
                        val jsonObject = JSONObject()
                        jsonObject.put("cookie", sb)
                        sendToH5CallBack(handler, 0, "ok", jsonObject)
                    } else {
                        sendToH5CallBack(handler, -1, "error", null)
                    }
                }))
            }
        })
    }

    private fun shareCallback(
        shareResult: Int,
        sharePlatformItem: SharePlatformItem?,
        completionHandler: CompletionHandler<JSONObject>
    ) {
        // Success needs both result 1 and a non-null platform item, and it reports that item's
        // package name. Any other result, such as 0, or a null item, is answered with -1.
        if (shareResult == 1 && null != sharePlatformItem) {
            val jsonObject = JSONObject()
            jsonObject.put("platform", sharePlatformItem.packageName)
            jsonObject.put("is_share_success", true)
            sendToH5CallBack(completionHandler, 0, "ok", jsonObject)
        } else {
            sendToH5CallBack(completionHandler, -1, "error", null)
        }
    }


    private fun sendToH5CallBack(
        handler: CompletionHandler<JSONObject>, code: Int,
        msg: String, data: JSONObject?
    ) {
        JsApiBasicImpl.sendToH5CallBack(handler, code, msg, data)
    }

    private fun printLog(func: String, msg: Any?) {
        JsApiBasicImpl.printLog(func, msg)
    }

}
