/*
 * Singleton subclass that takes the user id and access token from XbaseAuth. migrateDataToCocos
 * copies the user type and user info from a per-environment MMKV instance into MmkvHelper's store,
 * then removes each copied key from the old instance. refreshAccessToken turns XbaseAuth's refresh
 * callback into a single boolean for the caller's listener.
 */
package com.dallerel.android.core.account

import com.dallerel.android.data.local.MmkvHelper
import com.tencent.mmkv.MMKV
import one.library.auth.xbase.XbaseAuth
import one.library.auth.xbase.XbaseCallback
import one.library.auth.xbase.oauth.Oauth2Exception
import one.library.logger.Logger

internal object UserInfoManagerImpl : UserInfoManager() {

    fun migrateDataToCocos() {
        // The old store id is "USER_MANAGER" with "_TEST" added for ENV 1, "_DEV" for ENV 2, or
        // nothing for any other value.
        val envStr = when (MmkvHelper.ENV) {
            1 -> "_TEST"
            2 -> "_DEV"
            else -> ""
        }
        Logger.info(UserInfoManager.TAG, "ENV：$envStr")
        val mmkv = MMKV.mmkvWithID("USER_MANAGER" + envStr)
        val userTypeForCocos = mmkv.getInt(UserInfoManager.SAVE_KEY_USER_TYPE, -1)
        if (userTypeForCocos == -1) {
            // 数据为空说明之前cocos版本没有登录过 直接结束
            return
        }
        // 放入Kotlin保持
        MmkvHelper.kv().putInt(
            UserInfoManager.SAVE_KEY_USER_TYPE,
            userTypeForCocos
        )
        // Migrated account users are given the Facebook login type; guests get no login-type key.
        if (userTypeForCocos == UserInfoManager.UserType.ACCOUNT) {
            MmkvHelper.kv().putInt(
                UserInfoManager.SAVE_KEY_USER_LOGIN_TYPE,
                UserInfoManager.LoginType.FACEBOOK_LOGIN
            )
        }
        // The type is removed before the user-info step. A later call therefore stops at the -1
        // check, even if user info was never found.
        mmkv.removeValueForKey(UserInfoManager.SAVE_KEY_USER_TYPE)
        // 迁移 所有登录类型都保存信息
        val userInfoKey = UserInfoManager.SAVE_KEY_USER_INFO + getXbaseIdKey()
        val userInfoJson = mmkv.getString(
            userInfoKey,
            ""
        )
        if (userInfoJson.isNullOrEmpty()) {
            // 数据为空说明只有游客身份 直接结束
            return
        }
        MmkvHelper.kv().putString(
            userInfoKey,
            userInfoJson
        )
        mmkv.removeValueForKey(userInfoKey)
    }

    /**
     * Google accounts share the fixed suffix "vb_google". Others use the Xbase user id with spaces
     * removed, or an empty suffix when there are no credentials.
     */
    override fun getXbaseIdKey(): String {
        return if (isAccountGoogle()) "vb_google" else XbaseAuth.getInstance().xbaseCredentials?.userId.orEmpty()
            .replace(" ", "")
    }

    /**
     * The listener gets true only on success with non-null data, and false on error. A null
     * listener simply drops the result.
     */
    fun refreshAccessToken(refreshListener: OnRefreshAccessTokenListener?) {
        XbaseAuth.getInstance().refreshAccessToken(object : XbaseCallback<String?> {
            override fun onSuccess(data: String?) {
                refreshListener?.onRefreshResult(data != null)
            }

            override fun onError(error: Oauth2Exception?) {
                refreshListener?.onRefreshResult(false)
            }
        })
    }

    override fun getXBaseAccessToken(): String = XbaseAuth.getInstance().accessToken

    interface OnRefreshAccessTokenListener {
        fun onRefreshResult(result: Boolean)
    }
}
