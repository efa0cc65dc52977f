/*
 * Keeps the signed-in user's identity in a key-value store taken from GameCoreModule. saveUserType
 * writes a user type and a login type, and the is-checks read them back, with -1 meaning nothing
 * stored. User info is stored as JSON under a key that ends with the subclass's getXbaseIdKey()
 * suffix, so which entry is read or written depends on that suffix at call time. getCookieForH5
 * combines the stored type with tokens from the auth client and from the subclass.
 */
package com.dallerel.android.core.account

import com.google.gson.GsonBuilder
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.deviceid.DeviceUtil
import com.dallerel.android.core.mmkv.MmkvFetcher
import com.dallerel.android.xlbasic.AppBasicInfo
import com.dallerel.android.xlbasic.XLAuthClientManager
import org.json.JSONObject

abstract class UserInfoManager {

    object UserType {
        const val ACCOUNT = 1
        const val GUEST = 2
    }

    object LoginType {
        const val NONE_LOGIN = 0
        const val GUEST_LOGIN = 2
        const val FACEBOOK_LOGIN = 17
        const val GOOGLE_LOGIN = 33
    }

    companion object {

        const val TAG = "UserManager"

        const val SAVE_KEY_USER_TYPE = "user_type_key"
        const val SAVE_KEY_USER_LOGIN_TYPE = "user_login_type_key"
        const val SAVE_KEY_USER_INFO = "user_info_key"
    }

    private fun mmkv() : MmkvFetcher = GameCoreModule.getInstance().mmkvFetcher

    /**
     * Any stored type counts as logged in, guest included; only the -1 default from getUserType
     * means no login.
     */
    public fun hasLogin(): Boolean {
        return getUserType() != -1
    }

    /**
     * Both keys are written on every call. The pair is what isAccountFacebook and isAccountGoogle
     * later compare, so callers should pass a LoginType value together with the UserType.
     */
    fun saveUserType(userType: Int, loginType: Int) {
        mmkv().kv().putInt(
            SAVE_KEY_USER_TYPE,
            userType
        )
        mmkv().kv().putInt(
            SAVE_KEY_USER_LOGIN_TYPE,
            loginType
        )
    }

    /**
     * Returns -1 when the key was never written.
     */
    private fun getUserType(): Int {
        return mmkv().kv().getInt(
            SAVE_KEY_USER_TYPE, -1
        )
    }

    private fun getLoginType(): Int {
        return mmkv().kv().getInt(
            SAVE_KEY_USER_LOGIN_TYPE, -1
        )
    }

    /**
     * 是否账号登录
     */
    fun isAccount(): Boolean {
        return getUserType() == UserType.ACCOUNT
    }

    /**
     * 是否账号是Facebook登录鉴权
     */
    fun isAccountFacebook(): Boolean {
        // Example: user type 1 with no login type stored gives 1 == ACCOUNT and -1, so this
        // returns true and isAccountGoogle returns false.
        return getUserType() == UserType.ACCOUNT &&
                (
                        getLoginType() == -1 ||  // 缺失
                                getLoginType() == LoginType.FACEBOOK_LOGIN
                        )
    }

    /**
     * 是否账号是Google登录鉴权
     */
    fun isAccountGoogle(): Boolean {
        return getUserType() == UserType.ACCOUNT && getLoginType() == LoginType.GOOGLE_LOGIN
    }

    /**
     * 是否游客登录
     */
    fun isGuest(): Boolean {
        return getUserType() == UserType.GUEST
    }

    /**
     * Returns five "name=value;" entries in a fixed order. For a guest the token entry is the bare
     * "token=;", while x_auth_token is still filled from the auth client.
     */
    fun getCookieForH5(): List<String> {
        var xbaseAccessToken: String = ""
        val xLAuthToken = getCurrentAuthToken()
        /**
         * 传给游戏的Token
         * 游客登录：为空
         * 账号登录：谷歌登录为空
         */
        if (isAccount() && !isAccountGoogle()) {
            xbaseAccessToken = getXBaseAccessToken()
        }

        val sb = java.util.ArrayList<String>()
        sb.add("origin=1;")
        sb.add("appversion=" + AppBasicInfo.getVersionName() + ";")
        sb.add("token=" + xbaseAccessToken + ";")
        sb.add("device_id=" + DeviceUtil.getXLDeviceId() + ";")
        sb.add("x_auth_token=" + xLAuthToken + ";")
        return sb
    }

    /**
     * Because the key includes getXbaseIdKey(), a different user id or a Google account reads a
     * different entry. Any exception thrown while parsing the JSON yields a new default UserInfo.
     */
    open fun getLocalUserInfo(): UserInfo {
        return try {
            GsonBuilder().create().fromJson(
                mmkv().kv().getString(
                    SAVE_KEY_USER_INFO + getXbaseIdKey(),
                    ""
                ),
                UserInfo::class.java
            )
        } catch (ex: Exception) {
            UserInfo()
        }
    }

    /**
     * A null argument is ignored and nothing is stored.
     */
    fun saveLocalUserInfo(userInfo: UserInfo?) {
        userInfo?.let {
            saveLocalUserInfo(it.toJSONObject())
        }
    }

    /**
     * Overwrites any earlier entry for the current id suffix.
     */
    fun saveLocalUserInfo(userInfo: JSONObject) {
        mmkv().kv().putString(
            SAVE_KEY_USER_INFO + getXbaseIdKey(),
            userInfo.toString()
        )
    }

    abstract fun getXbaseIdKey(): String

    /**
     * Read from the auth client manager on every call, not cached here.
     */
    fun getCurrentAuthToken(): String {
        return XLAuthClientManager.getInstance().currentAuthToken
    }

    abstract fun getXBaseAccessToken(): String
}
