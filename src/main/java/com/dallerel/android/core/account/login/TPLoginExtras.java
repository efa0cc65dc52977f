/*
 * String keys for login-related extras. Only the key names are defined here.
 */
package com.dallerel.android.core.account.login;

public interface TPLoginExtras {
    String EXTRA_PENDING_INTENT_ON_LOGIN = "PendingIntentOnLogin";
    String EXTRA_PENDING_INTENT_ON_LOGIN_ACCOUNT = "PendingIntentOnLoginAccount";
    String EXTRA_AUTO_LOGIN = "auto_login";
    String EXTRA_AUTO_GUEST_LOGIN = "auto_guest_login";
    String KEY_PAGE_FROM = "key_page_from";
}
