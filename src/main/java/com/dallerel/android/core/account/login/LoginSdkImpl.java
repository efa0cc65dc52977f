/*
 * A login provider's contract: signInWith starts sign-in and reports through the callback, while
 * onActivityResult receives the host activity's results so a provider can finish.
 */
package com.dallerel.android.core.account.login;

import android.app.Activity;
import android.content.Intent;

import com.dallerel.android.core.games.protocol.CallbackFunction;

import org.json.JSONObject;

public interface LoginSdkImpl {

    /**
     * @param activity activity
     * @param data 重要！！！此次游戏传Facebook_APP_ID
     */
    boolean signInWith(Activity activity, JSONObject data, CallbackFunction callbackFunction);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
