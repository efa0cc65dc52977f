package com.dallerel.android.core.account

import com.dallerel.android.core.account.login.LoginManager
import com.dallerel.android.xlbasic.XLAuthClientManager

/**
 * 统一账号管理接口
 *
 *
 * 1. 维护用户登录状态，提供了判断是否已经登录、是游客/三方/原生账号登录等基础能力
 * 2. 维护基于 token 的用户信息获取及用户信息刷新等能力
 * 3. 支持第三方账号接入
 */
abstract class AccountManager {

    // ================= //
    // 1. 基础账号信息能力
    // ================= //

    /*
     * 是否已经登录
     */
    fun hasLoginUser(): Boolean {
        // True for any login type, guest included; use hasLoginUserAndTokenValid when requests
        // need a user-bound token.
        return userInfoManager.hasLogin()
    }

    /*
     * 已经登录，且当前 token 中包含 userId
     */
    fun hasLoginUserAndTokenValid(): Boolean {
        // A user can be marked logged in while the current token has no userId, for example before
        // a refresh completes; both must hold here.
        return userInfoManager.hasLogin() && isCurrentTokenExistsUserId()
    }

    val localUserInfo: UserInfo
        get() = userInfoManager.getLocalUserInfo()

    /**
     * Reads from the locally stored user info, so it reflects the last saved state, not a server
     * check.
     */
    val localUserId: Long
        get() = localUserInfo.userId

    /*
     * 是否账号登录
     */
    val isAccountLogin: Boolean
        get() = userInfoManager.isAccount()

    /*
     * 是否游客登录
     */
    val isGuestLogin: Boolean
        get() = userInfoManager.isGuest()
    // ======================================================= //
    // 2. 基于 token 的 http 登录态能力（Xbase token 及用户信息）
    // ======================================================= //

    /**
     * 当前 token 中包含 userId 时返回 true
     *
     * @see .hasLoginUserAndTokenValid
     */
    fun isCurrentTokenExistsUserId(): Boolean {
        return XLAuthClientManager.getInstance().isCurrentTokenExistsUserId()
    }

    /**
     * 检查并等待 token 刷新后执行 runnable
     *
     * @param runnable 等待结束后执行的任务
     */
    fun checkAndWaitTokenRefresh(runnable: Runnable) {
        XLAuthClientManager.getInstance().checkAndWaitTokenRefresh(runnable)
    }

    /**
     * 手动刷新一次 Xbase token
     */
    fun refreshLoginToken() {
        XLAuthClientManager.getInstance().refreshLoginToken()
    }

    /**
     * 获取H5需要携带在Cookie中的登录信息
     */
    fun getCookieForH5(): List<String>? {
        return userInfoManager.getCookieForH5()
    }
    // ================= //
    // 3. 接入第三方账户
    // ================= //

    abstract val loginManager: LoginManager
    /**
     * Every login-state query in this class delegates to this manager, so the implementation
     * decides what counts as logged in.
     */
    abstract val userInfoManager: UserInfoManager

    /**
     * 添加账号登录相关的接口认证信息
     *
     * @param headers 传入的 map
     */
    abstract fun addHttpHeadersOfAccountAuth(headers: HashMap<String, String>)
}
