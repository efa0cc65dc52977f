/*
 * Binds the abstract account manager to the LoginManagerImpl and UserInfoManagerImpl singletons.
 * It adds Xbase auth headers to a request only for account logins that are not Google accounts,
 * and leaves the header map unchanged otherwise.
 */
package com.dallerel.android.core.account

import com.dallerel.android.core.account.login.LoginManager
import com.dallerel.android.core.account.login.LoginManagerImpl
import one.library.auth.xbase.XbaseAuth

object AccountManagerImpl : AccountManager() {
    override val loginManager: LoginManager
        get() = LoginManagerImpl

    override val userInfoManager: UserInfoManager
        get() = UserInfoManagerImpl

    override fun addHttpHeadersOfAccountAuth(headers: HashMap<String, String>) {
        if (isAccountLogin && !userInfoManager.isAccountGoogle()) {
            // 账号登录且非 Google 账号时，添加 Xbase 认证信息
            XbaseAuth.getInstance().putXbaseAuthHeaders(headers)
        }
    }
}
