/*
 * Builds a JSON snapshot of login state for the page, with the keys isLogined, isAccount, isGuest
 * and, when a manager exists, userinfo. build creates an empty object and fills it. update
 * re-reads the account manager into the same object and logs any JSONException instead of
 * throwing. toMap converts the JSON into a map for callback responses.
 */
package com.dallerel.android.core.games.webview.custom;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.account.UserInfo;
import com.dallerel.android.xlbasic.AppBasicInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息对外数据对象
 */
class XLAccountInfo {

    JSONObject mInfo;

    public static XLAccountInfo build() {
        return new XLAccountInfo().update();
    }

    public XLAccountInfo() {
        mInfo = new JSONObject();
    }

    /**
     * Returns this so calls can be chained, as build does.
     */
    public XLAccountInfo update() {
        try {
            updateInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private void updateInfo() throws JSONException {
        AccountManager manager = GameCoreModule.getInstance().getAccountManager();
        // Without an account manager, all three flags are false and no userinfo key is written.
        if (manager == null) {
            mInfo.put("isLogined", false);
            mInfo.put("isAccount", false);
            mInfo.put("isGuest", false);
            return ;
        }
        UserInfo localUserInfo = manager.getLocalUserInfo();
        boolean isLogined = manager.hasLoginUserAndTokenValid();
        mInfo.put("isLogined", isLogined);
        // The account and guest flags require a valid login. For example, a guest login with an
        // invalid token gives isLogined false and isGuest false.
        mInfo.put("isAccount", manager.isAccountLogin() && isLogined);
        mInfo.put("isGuest", manager.isGuestLogin() && isLogined);

        mInfo.put("userinfo", localUserInfo.toJSONObject());
    }

    public Map<String, Object> toMap() {
        return AppBasicInfo.toMap(mInfo);
    }
}
