/*
 * Runs Google sign-in by opening a web login page in WebLoginActivity and reading the token it
 * returns. signInWith stores the caller's callback in the singleton and starts the activity for a
 * result. The host activity must later pass its result to onActivityResult. There the request code
 * is matched, the outcome is judged by result code and token, and one JSON response goes to the
 * stored callback: code 0 with all returned extras, 4 for a cancel, or 1 otherwise.
 */
package com.dallerel.android.core.account.login.impl.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dallerel.android.config.GlobalConfigure;
import com.dallerel.android.core.account.AccountConstants;
import com.dallerel.android.core.account.UserInfoManagerImpl;
import com.dallerel.android.core.account.login.LoginSdkImpl;
import com.dallerel.android.core.account.login.impl.ThirdLoginResp;
import com.dallerel.android.core.games.protocol.CallbackFunction;
import com.dallerel.android.core.games.webview.WebLoginActivity;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.UriUtil;

import org.json.JSONObject;

public class VBGoogleImpl implements LoginSdkImpl {
    private static final String TAG = "Login-" + VBGoogleImpl.class.getSimpleName();
    private static final String H5_URL_VB_LOGIN_DEFAULT =
            "https://login.vendor.example/dynamic/subject/login-v2/index/index.html?onlygoogle=1&autoclick=google&hidecontent=0";
    private static final String KEY_TP_H5_URL_VB_GOOGLE_LOGIN = "tp_h5_url_vb_google_login";
    /**
     * Tags the login activity's request so onActivityResult can tell its result apart from the
     * host's other results.
     */
    private static final int REQUEST_CODE_VB_LOGIN = 19527;

    private static VBGoogleImpl sImpl = new VBGoogleImpl();
    /**
     * Set by each signInWith and read when the result arrives, so the response goes to whichever
     * callback was set last.
     */
    private CallbackFunction mCallbackFunction;

    public static VBGoogleImpl getLoginSdkImpl() {
        return sImpl;
    }

    /**
     * The key lookup's result goes to GlobalConfigure.getWebUrl, and its return is what gets used.
     * If that is empty, the built-in default, which already carries the same query flags, is
     * returned. Otherwise the flags are appended.
     */
    private String getLoginPageUrl() {
        String h5Url = TeenpattiInfoManager.getInstance().getH5UrlForKey(KEY_TP_H5_URL_VB_GOOGLE_LOGIN);
        h5Url = GlobalConfigure.INSTANCE.getWebUrl("web_url_india_login", h5Url);
        if (!TextUtils.isEmpty(h5Url)) {
            return UriUtil.appendQueryString(h5Url, "onlygoogle=1&autoclick=google&hidecontent=0");
        } else {
            return H5_URL_VB_LOGIN_DEFAULT;
        }
    }

    @Override
    public boolean signInWith(Activity activity, JSONObject data, CallbackFunction callbackFunction) {
        mCallbackFunction = callbackFunction;
        String loginUrl = getLoginPageUrl();
        Bundle extras = new Bundle(9);
        extras.putBoolean("is_login_page", true);
        Intent intent = WebLoginActivity.getStartIntent(activity, loginUrl, extras);
        // The page opens in landscape with is_login_page set. The method returns true once the
        // activity is launched, before any result exists.
        intent.putExtra("is_landscape", true);
        activity.startActivityForResult(intent, REQUEST_CODE_VB_LOGIN);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VB_LOGIN) {
            handleLoginResult(resultCode, data);
        }
    }

    private void handleLoginResult(int resultCode, Intent data) {
        // Success needs RESULT_OK, an intent, a non-empty token extra and a non-null extras
        // bundle. Example: RESULT_OK (-1) without a token gives code 1 with "Error: -1", and
        // RESULT_CANCELED (0) gives code 4 with "Error: 0".
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (!TextUtils.isEmpty(data.getStringExtra("token"))
                    && extras != null) {
                onLoginSuccess(extras);
            } else {
                onLoginFailure("Error: " + resultCode, false);
            }
        } else {
            onLoginFailure("Error: " + resultCode, resultCode == Activity.RESULT_CANCELED);
        }
    }

    private void onLoginSuccess(Bundle extras) {
        XLLog.d(TAG, "onLoginSuccess");
        ThirdLoginResp resp = new ThirdLoginResp();
        resp.put("category", "vb-google");
        resp.put("code", 0);

        // Every extra is copied in as a field. A key whose value cannot be read or stored is
        // skipped silently, and a returned extra named category or code overwrites the two fields
        // set above.
        for (String key : extras.keySet()) {
            Object value = extras.getSerializable(key);
            try {
                resp.put(key, value);
            } catch (Exception ignore) {
            }
        }
        // These run after the copy, so user_id takes uid (0 if missing) and token is stored as a
        // string. Example: extras with token "t" and uid 5 yield code 0, token "t", uid 5 and
        // user_id 5.
        resp.setUserId(extras.getLong("uid", 0));
        resp.put("token", extras.getString("token", ""));
        UserInfoManagerImpl.INSTANCE.saveUserType(AccountConstants.ACCOUNT_USER,
                AccountConstants.LOGIN_TYPE_ACCOUNT_GOOGLE_VB);
        // With no prior signInWith the callback is null, and the result is dropped after the user
        // type is saved.
        if (mCallbackFunction != null) {
            mCallbackFunction.complete(resp.toJSONObject());
        }
    }

    private void onLoginFailure(String errorMsg, boolean canceled) {
        XLLog.d(TAG, "onLoginFailure");
        ThirdLoginResp resp = new ThirdLoginResp();
        resp.put("code", canceled ? 4 : 1);
        resp.put("msg", errorMsg);
        if (mCallbackFunction != null) {
            mCallbackFunction.complete(resp.toJSONObject());
        }
    }
}
