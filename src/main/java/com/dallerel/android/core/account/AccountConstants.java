/*
 * Shared account values: default user ids, the kick-out broadcast action, user and login type
 * codes, and an H5 domain suffix list.
 */
package com.dallerel.android.core.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AccountConstants {
    int DEFAULT_USER_TYPE = -1;
    long DEFAULT_USER_ID = -1;

    String ACTION_LOGIN_KICK_OUT = "com.dallerel.android.core.ACTION_LOGIN_KICK_OUT";

    @Retention(RetentionPolicy.SOURCE)
    @interface UserType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface LoginType {
    }

    int ACCOUNT_USER = 1;
    int GUEST_USER = 2;

    int LOGIN_TYPE_ACCOUNT_FACEBOOK = 17;
    int LOGIN_TYPE_ACCOUNT_GOOGLE_VB = 33;
    int LOGIN_TYPE_GUEST = 2;
    /**
     * 17 and 33 both have bit 1 set, while LOGIN_TYPE_GUEST (2) does not.
     */
    int LOGIN_TYPE_ACCOUNT_FLAG = 1;

    int LOGIN_TYPE_UNSPECIFIED = -1;
    int LOGIN_TYPE_NONE = 0;

    String[] TP_H5_DOMAIN_ARRAY = new String[] { ".cardgame.example" };
}
