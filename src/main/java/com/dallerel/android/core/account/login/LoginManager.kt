/*
 * Drives sign-in for an abstract account layer: guest, Facebook, Google and web-token logins all
 * funnel into a single POST to the auth client, and the response updates stored user data. A
 * successful login response goes on to fetch the user profile and invite code. When those finish,
 * two groups are told: one-shot LoginCallbacks and persistent info-change listeners. Those
 * listeners also trigger a cookie sync for web pages. callingLogin is set at the start of each
 * sign-in and cleared when a response or failure arrives. Subclasses supply the platform SDK calls
 * through signInWithFacebook and signInWithGoogle.
 */
package com.dallerel.android.core.account.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.AccountConstants
import com.dallerel.android.core.account.AccountManager
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.config.ConfigCallback
import com.dallerel.android.core.config.GameOnlineConfig
import com.dallerel.android.core.data.model.BaseReq
import com.dallerel.android.core.games.protocol.CallbackFunction
import com.dallerel.android.core.games.protocol.CallbackFunctionWrap
import com.dallerel.android.core.games.protocol.CallbackReceiver
import com.dallerel.android.core.mmkv.GameMmkv
import com.dallerel.android.xlbasic.IAuthRequestCallback
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.dallerel.android.xlbasic.XLAuthClientManager
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike
import com.xl.basic.packing.AppPacking

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * 登录模块，整合所有登录方式
 */
abstract class LoginManager {

    /**
     * Relative endpoint paths, turned into full URIs by TPAuthApiUri or passed to
     * performLoginApiRequest.
     */
    companion object {
        const val TAG = "LoginManager"

        const val API_LOGIN = "/api/user/v3/account/login"
        const val API_GUEST_LOGIN = "/api/user/v3/account/guestlogin"
        const val API_WEB_LOGIN = "/api/user/v3/account/weblogin"
        const val API_GET_USER_INFO = "/api/user/v3/account/getuserinfo"
        const val API_LOGOUT = "/api/user/v3/account/logout"
        const val API_GET_ASSERT_INFO = "/api/user/v3/amt/assetinfo"

    }

    /**
     * Set to true before the Facebook and web login requests are sent; nothing in this class reads
     * it back.
     */
    protected var waitSuccessCallback = false
    /**
     * SDK implementations that receive every forwarded activity result; subclasses fill it.
     */
    protected val impls = ArrayList<LoginSdkImpl>()
    /**
     * One-shot callbacks: notifyLoginCallback empties the list each time it dispatches, so a
     * callback fires at most once. The copy-on-write list lets startLoginPage add from any thread
     * while a dispatch copies it.
     */
    protected val loginCallbacks = CopyOnWriteArrayList<LoginCallback>()
    /**
     * Persistent listeners, run on the main thread by notifyLoginInfoChange until removed.
     */
    private val loginInfoChangeListeners =
        ArrayList<Runnable>()
    /**
     * Shared busy flag, read by isLoginCalling. Each request path clears it when its request
     * finishes or fails.
     */
    protected val callingLogin = AtomicBoolean(false)


    /**
     * 活动调起登录
     * @param needAccount 是否需要登录,true 不登录不能进入页面 false可以直接关闭登录页面
     * @param from  登录的来源标识
     */
    @JvmOverloads
    fun startLoginPage(
        context: Context,
        needAccount: Boolean = true,
        loginCallback: LoginCallback? = null,
        jumpIntent: Intent? = null,
        from: String? = null
    ) {
        // The login screen gets its extras from AccountUtils; needAccount, jumpIntent and from are
        // passed through unchanged.
        val intent = AccountUtils.intentForLogin(context, jumpIntent, needAccount, from)
        // The callback is registered before the page opens, so the next notifyLoginCallback
        // dispatch reaches it, whichever login path triggers it.
        if (loginCallback != null) {
            loginCallbacks.add(loginCallback)
        }
        context.startActivity(intent)
    }


    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each SDK impl sees every result and must check requestCode itself.
        for (impl in impls) impl.onActivityResult(requestCode, resultCode, data)
    }

    fun isLoginCalling(): Boolean = callingLogin.get()

    /**
     * Fetches the third-party app id config first, then runs the SDK sign-in, then exchanges the
     * SDK token with the server via API_LOGIN.
     */
    open fun callSignInWithFacebook(activity: Activity, callback: CallbackReceiver?) {
        callingLogin.set(true)
        GameOnlineConfig.fetchThirdAppId(object : ConfigCallback<JSONObject> {
            override fun onGetConfig(data: JSONObject?) {
                val facebookParams = JSONObject()
                // With no config or no "app_id" object, facebookParams stays empty and the SDK
                // call still goes ahead.
                data?.let {
                    it.optJSONObject("app_id")?.let { idInfo ->
                        facebookParams.put("facebookId", idInfo.optString("facebook_app_id"))
                    }
                }
                signInWithFacebook(activity, facebookParams, object : CallbackFunctionWrap() {
                    override fun onComplete(result: JSONObject?) {
                        // A missing result or any code other than 0 (optInt falls back to -1)
                        // counts as SDK failure.
                        if (result != null && result.optInt("code", -1) == 0) {
                            waitSuccessCallback = true
                            val bindExtra = BaseReq()
                            // Joins type and token with a space, e.g. token_type "Bearer" and
                            // xbase_accessToken "abc" give "Bearer abc". If both fields are
                            // missing, only the space remains.
                            val token =
                                "${result.optString("token_type")} ${result.optString("xbase_accessToken")}"
                            bindExtra.toJSONObject().apply {
                                put("x_token", token)
                            }.let {
                                // The caller's receiver is passed straight through, so it gets the
                                // raw server response rather than the SDK result.
                                requestLoginApi(
                                    API_LOGIN,
                                    it,
                                    callback,
                                    1,
                                    17
                                )
                            }
                        } else {
                            // On SDK failure, the flag is cleared here because no server request
                            // will clear it later.
                            callingLogin.set(false)
                            callback?.onComplete(result)
                            notifyLoginCallback(result, false)
                        }
                    }

                    override fun onProgress(result: JSONObject?) {
                    }
                })
            }
        })
    }

    open fun callSignInWithGoogle(activity: Activity, callback: CallbackReceiver?) {
        // Google sign-in always goes through the web-token path, with isGoogle set to true.
        callSignInWithVBWeb(activity, callback,true)
    }

    open fun callSignInWithGuest(activity: Activity, callback: CallbackReceiver?) {
        requestGuestLogin(callback)
    }

    /**
     * Runs either SDK sign-in with empty params. On success, the SDK result's "token" and
     * "oauth_type" go to API_WEB_LOGIN.
     */
    open fun callSignInWithVBWeb(activity: Activity, callback: CallbackReceiver?,isGoogle:Boolean) {
        callingLogin.set(true)
        val callbackWrap = object : CallbackFunctionWrap() {
            override fun onComplete(result: JSONObject?) {
                if (result != null && result.optInt("code", -1) == 0) {
                    requestWebLoginApi(result,callback)
                } else {
                    callingLogin.set(false)
                    callback?.onComplete(result)
                    notifyLoginCallback(result, false)
                }
            }

            override fun onProgress(result: JSONObject?) {}
        }
        if (isGoogle){
            signInWithGoogle(activity, JSONObject(), callbackWrap)
        }else{
            signInWithFacebook(activity, JSONObject(), callbackWrap)
        }
    }

    abstract fun signInWithFacebook(
        activity: Activity?,
        params: JSONObject?,
        callbackFunction: CallbackFunction?
    )
    abstract fun signInWithGoogle(
        activity: Activity?,
        params: JSONObject?,
        callbackFunction: CallbackFunction?
    )

    open fun signOutSdk(activity: Activity?) {}

    /**
     * The guest login needs no SDK step; only the base request fields are sent.
     */
    protected open fun requestGuestLogin(callback: CallbackReceiver?) {
        callingLogin.set(true)
        requestLoginApi(
            API_GUEST_LOGIN,
            BaseReq().toJSONObject(),
            object : CallbackFunctionWrap() {

                // Unlike the SDK paths, this wrapper fires the login callbacks itself, before
                // requestLoginApi goes on to requestUserInfo. By the time that second dispatch
                // runs, the list is already empty.
                override fun onComplete(msg: JSONObject?) {
                    callingLogin.set(false)
                    if (msg?.optInt("code", -1) == 0) {
                        notifyLoginCallback(msg, true)
                    } else {
                        notifyLoginCallback(msg, false)
                    }
                    callback?.onComplete(msg)
                }

                override fun onProgress(msg: JSONObject?) {
                    callback?.onProgress(msg)
                }
            },
            2,
            2
        )
    }

    /**
     * The server token comes from the SDK result's "token" field. If "oauth_type" is absent, the
     * login type defaults to "google".
     */
    protected open fun requestWebLoginApi(params: JSONObject, callback: CallbackReceiver?) {
        waitSuccessCallback = true
        val bindExtra = BaseReq()
        bindExtra.toJSONObject().apply {
            put("web_token", params.optString("token"))
            put("login_type", params.optString("oauth_type", "google"))
        }.let {
            requestLoginApi(
                API_WEB_LOGIN,
                it,
                callback,
                1,
                33
            )
        }
    }

    /**
     * @param apiUrl 登录接口url
     * @param body 登录接口提交参数
     * @param userType 用户类型
     * @param loginType 登录类型
     */
    protected fun requestLoginApi(
        apiUrl: String,
        body: JSONObject,
        callback: CallbackReceiver?,
        userType: Int,
        loginType: Int
    ) {
        // This mutates the caller's body, adding the packing "invite_code" parameter as "sn", or
        // an empty string when it is not set.
        body.put("sn", AppPacking.getPackingParameterValue("invite_code", ""))
        callingLogin.set(true)
        XLAuthClientManager.getInstance().performLoginApiRequest(
            apiUrl,
            "POST",
            body.toString(),
            null,
            object : IAuthRequestCallback {
                // Runs for any parsed response, including non-zero codes. The "data" object is
                // applied to user and auth info either way, but user and login type are saved only
                // when code is 0.
                override fun callWithResponse(response: JSONObject?) {
                    callingLogin.set(false)
                    response?.let {
                        val loginData = it.optJSONObject("data")
                        updateLoginInfo(loginData)
                        if (it.optInt("code", -1) == 0) {
                            // 记录登录信息
                            saveLoginInfo(userType, loginType)
                        }
                        // The reward amount is read from the same "data" object, defaulting to 0
                        // when the key is absent.
                        GameMmkv.saveLoginRewardAmount(loginData?.optInt("reward_amount", 0))
                    }
                    // The caller hears first. The profile and invite fetches follow, and they run
                    // even when the response was null or an error code.
                    callback?.onComplete(response)
                    requestUserInfo()
                    requestUserInviteInfo(true)
                    //清除奖励缓存
                    if (accountManager().isAccountLogin) {
                        GameOnlineConfig.clearRewardTipInfoCache()
                    }
                }

                override fun callWithResponseError(volleyError: VolleyError?) {
                    callingLogin.set(false)
                    // Network failures reach the caller as an empty JSONObject, never null, so
                    // callers must check "code" rather than null.
                    callback?.onComplete(JSONObject())
                    XLLog.d(TAG, volleyError?.message.toString())
                    notifyLoginCallback(JSONObject(), false)
                }
            })
    }

    fun requestUserInfo() {
        // Fetches the profile with a GET; the empty string is the request body argument.
        val authRequest = AuthJsonRequestLike(
            Request.Method.GET,
            TPAuthApiUri(API_GET_USER_INFO),
            "",
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    // The profile is saved only when code is 0 and "data.userinfo" exists.
                    if (response.optInt("code", -1) == 0) {
                        //成功
                        val loginData = response.optJSONObject("data")
                        loginData?.let {
                            saveUserInfo(it.optJSONObject("userinfo"))
                        }
                    }
                    // Login callbacks are notified as successful after both a response and a
                    // network error. This is where callbacks from the Facebook and web paths
                    // finally fire.
                    notifyLoginCallback(JSONObject(), true)
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    XLLog.d(TAG, error?.message.toString())
                    notifyLoginCallback(JSONObject(), true)
                }
            })
        XLAuthClientManager.getInstance().client.addRequest(authRequest)
    }

    /**
     * Fetches the invite code only when needed. Without forceUpdate, an already cached code for
     * this user skips the request.
     */
    fun requestUserInviteInfo(forceUpdate: Boolean) {
        val userId = accountManager().localUserId
        if (!forceUpdate
            && !TextUtils.isEmpty(GameMmkv.getInviteCode(userId))
        ) {
            return
        }
        // Guests and user ids 0 or -1 never fetch an invite code.
        if (accountManager().isGuestLogin || userId == 0L || userId == -1L) {
            return
        }
        GameOnlineConfig.fetchUserInviteInfo(object : ConfigCallback<JSONObject> {
            override fun onGetConfig(data: JSONObject?) {
                val inviteCode = data?.optString("sn")
                // An empty or missing "sn" leaves any cached code untouched.
                if (TextUtils.isEmpty(inviteCode)) {
                    return
                }
                // The user id is read again here, so the code is stored under whoever is logged in
                // when the config arrives.
                GameMmkv.saveInviteCode(inviteCode, accountManager().localUserId)
            }
        })
    }

    fun saveUserInfo(data: JSONObject?) {
        // A null profile is ignored, so existing local user info survives.
        data ?: return
        accountManager().userInfoManager.saveLocalUserInfo(data)
    }

    private fun saveLoginInfo(userType: Int, loginType: Int) {
        accountManager().userInfoManager.saveUserType(userType, loginType)

    }

    /**
     * Takes the login response's "data" object. A "userinfo" object counts as a full profile only
     * when it has both "user_id" and "nickname".
     */
    private fun updateLoginInfo(response: JSONObject?) {
        val userInfo = response?.optJSONObject("userinfo")
        if (userInfo != null && userInfo.has("user_id") && userInfo.has("nickname")) {
            saveUserInfo(userInfo)
        }
        // The whole data object goes to the auth client whenever it is non-null, even when the
        // profile was skipped.
        response?.let { XLAuthClientManager.getInstance().updateAuthClientInfo(it) }
    }

    // 通知登录回调
    protected fun notifyLoginCallback(result: JSONObject?, isSuccess: Boolean) {
        // Dispatch is posted to the main thread, so callbacks never run on the network thread that
        // called this.
        XLThreadPool.getMainHandler().post(object : Runnable {
            override fun run() {
                // Copy then clear: each registered callback is invoked once. Any callback added
                // during dispatch waits for the next notification.
                val tempList = ArrayList<LoginCallback>(loginCallbacks)
                loginCallbacks.clear()
                for (callback in tempList) {
                    if (isSuccess) {
                        callback.onLoginSuccess(result)
                    } else {
                        callback.onLoginFailure(result)
                    }
                }
            }

        })
        // Called directly, not from the posted runnable, so the info-change post is queued right
        // after the callback dispatch.
        notifyLoginInfoChange()
    }

    /**
     * 用户信息变动
     */
    fun addLoginInfoChangeListener(listener: Runnable?) {
        listener?.let {
            // Duplicates are ignored, so a listener runs once per change even if added twice.
            if (!loginInfoChangeListeners.contains(it)) {
                loginInfoChangeListeners.add(it)
            }
        }
    }

    fun removeLoginInfoChangeListener(listener: Runnable?) {
        listener?.let {
            loginInfoChangeListeners.remove(it)
        }
    }

    fun notifyLoginInfoChange() {
        XLThreadPool.getMainHandler().post(object : Runnable {
            override fun run() {
                // Iterates the live list on the main thread, unlike loginCallbacks, which is
                // copied first.
                for (listener in loginInfoChangeListeners) {
                    listener?.run()
                }
            }
        })
        // Cookie sync starts on the thread pool each time info changes, not after the listeners
        // have run.
        syncLoginToH5()
    }

    open fun logout(callback: CallbackReceiver?) {
        val authRequest = AuthJsonRequestLike(
            Request.Method.POST,
            TPAuthApiUri(API_LOGOUT).toString(),
            BaseReq().toJSONObject(),
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    // Only code 0 resets local state: the reward amount becomes 0 and an empty
                    // invite code is saved under user id 0. The caller gets an empty object; any
                    // other code gives the caller null.
                    if (response.optInt("code", -1) == 0) {
                        GameMmkv.saveLoginRewardAmount(0)
                        GameMmkv.saveInviteCode("", 0)
                        callback?.onComplete(JSONObject())
                    } else {
                        callback?.onComplete(null)
                    }
                    // Reward cache clearing and the info-change notice happen for every server
                    // response, whatever its code.
                    GameOnlineConfig.clearRewardTipInfoCache()
                    //更新会话登录信息
                    notifyLoginInfoChange()
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    XLLog.d(TAG, error?.message.toString())
                    // A network error gives the caller an empty object and skips both the cache
                    // clearing and the info-change notice.
                    callback?.onComplete(JSONObject())
                }
            })
        XLAuthClientManager.getInstance().client.addRequest(authRequest)
    }

    open fun refreshAssetInfo(callback: CallbackReceiver?) {
        val authRequest = AuthJsonRequestLike(
            Request.Method.POST,
            TPAuthApiUri(API_GET_ASSERT_INFO).toString(),
            BaseReq().toJSONObject(),
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    // The callback receives only the "data" object. A non-zero code or missing
                    // data means the callback is never invoked.
                    if (response.optInt("code", -1) == 0) {
                        response.optJSONObject("data")?.let {
                            callback?.onComplete(it)
                        }
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    XLLog.d(TAG, error?.message.toString())
                    // A network failure, by contrast, reports null.
                    callback?.onComplete(null)
                }
            })
        XLAuthClientManager.getInstance().client.addRequest(authRequest)
    }

    /**
     * 通知H5 登录信息已更新
     */
    open fun syncLoginToH5() {
        XLThreadPool.execute(object : Runnable {
            override fun run() {
                // Runs on a worker thread. The account manager supplies the cookie, which is
                // written for every domain in TP_H5_DOMAIN_ARRAY.
                val tokenCookie = accountManager().getCookieForH5()
                AccountUtils.syncCookie(
                    XLApplicationBase.getApplicationContext(),
                    AccountConstants.TP_H5_DOMAIN_ARRAY,
                    tokenCookie
                )
            }

        })
    }

    /**
     * Throws a NullPointerException if the core module has no account manager yet, so each login
     * path depends on module setup being finished.
     */
    private fun accountManager(): AccountManager = GameCoreModule.getInstance().accountManager!!
}
