/*
 * Runs Facebook sign-in through the XbaseAuth singleton and reports each stage to a
 * CallbackFunction as JSON. signInWith hands off to signInWithCredential, which resolves the app
 * id from the request data or, on some channels, from a string resource. A listener then maps
 * start to a progress call with code 2, success to a completion with code 0 plus the credentials,
 * cancel to code 4, and error to code 1. onActivityResult must pass the host activity's results to
 * XbaseAuth so a started sign-in can finish. clearFacebookCacheData signs out and deletes the
 * Facebook preference files.
 */
package com.dallerel.android.core.account.login.impl.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.dallerel.android.R;
import com.dallerel.android.core.GameCoreModuleImpl;
import com.dallerel.android.core.account.AccountConstants;
import com.dallerel.android.core.account.UserInfoManagerImpl;
import com.dallerel.android.core.account.login.LoginSdkImpl;
import com.dallerel.android.core.games.protocol.CallbackFunction;
import com.dallerel.android.features.ChannelFeatures;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;

import java.io.File;

import one.library.auth.FacebookAuthProvider;
import one.library.auth.xbase.XbaseAuth;
import one.library.auth.xbase.XbaseAuthException;
import one.library.auth.xbase.XbaseAuthListener;
import one.library.auth.xbase.model.XbaseCredentials;
import one.library.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TPFacebookImpl implements LoginSdkImpl {
    private static final String TAG = "Login-" + TPFacebookImpl.class.getSimpleName();
    /**
     * The single shared instance returned by getLoginSdkImpl. The class keeps no sign-in state of
     * its own; that state lives in the XbaseAuth singleton.
     */
    private static TPFacebookImpl sImpl = new TPFacebookImpl();

    public static TPFacebookImpl getLoginSdkImpl() {
        return sImpl;
    }

    public void clearFacebookCacheData(Activity activity) {
        // Sign-out and file deletion run on XLThreadPool, so the method returns before they
        // finish.
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Sign-out runs before the scan, so the library session has ended before its
                // cached preference files are removed.
                XbaseAuth.getInstance().signOut();
                try {
                    Application context = XLApplicationBase.getApplication();
                    String filePath = "/data/data/" + context.getPackageName() + "/shared_prefs";
                    File filesDir = new File(filePath);
                    if (filesDir.exists() && filesDir.isDirectory()) {
                        File[] files = filesDir.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file.isFile()) {
                                // Only regular files whose names start with com.facebook are
                                // deleted. The app's other preferences stay, and the result of
                                // delete is not checked.
                                if (file.getName().startsWith("com.facebook")) {
                                    Logger.debug(TAG, "cleanFacebookSP：" + file.getName());
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "cleanFacebookSP Exception");
                }
            }
        });
    }

    /**
     * @param activity activity
     * @param data     重要！！！此次游戏传Facebook_APP_ID;
     */
    public boolean signInWithCredential(final Activity activity, JSONObject data, final CallbackFunction callbackFunction) {
        // Initialization runs on every call, before the XbaseAuth instance is fetched.
        GameCoreModuleImpl.initXBase(activity);
        XbaseAuth mAuth = XbaseAuth.getInstance();
        // With null data, or data that has no facebookId, the id ends up empty, because optString
        // returns an empty string for a missing key.
        String mFacebookAppId = data != null ? data.optString("facebookId") : "";
        // On the GP flavor, or when isChangeFB is true, the resource app id replaces whatever the
        // data carried.
        if (ChannelFeatures.isGPFlavor() || ChannelFeatures.isChangeFB()) {
            mFacebookAppId = activity.getString(R.string.facebook_app_id);
        }
        // Example: a non-GP build given data {} gets an empty id, so the callback receives
        // complete with code 1 and no sign-in starts.
        if (TextUtils.isEmpty(mFacebookAppId)) {
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("code", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackFunction.complete(resultJson);
            return false;
        }
        try {
            // Results arrive later through this listener. The method returns false on every path,
            // so callers must read the outcome from callbackFunction.
            mAuth.signInWithCredential(activity, FacebookAuthProvider.getCredential(mFacebookAppId), new XbaseAuthListener() {
                @Override
                public void onStart() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    XLLog.i(TAG,"facebook login start ");
                    // Start is sent through progress, not complete, so the caller is still waiting
                    // for a final result.
                    callbackFunction.progress(json);
                }

                @Override
                public void onSuccess(XbaseCredentials xbaseCredentials) {
                    XLLog.i(TAG,"facebook login  onSuccess ");
                    JSONObject resultJson = new JSONObject();
                    // All fields are put inside one try. A JSONException skips the remaining puts,
                    // but the user type is still saved and complete is still called.
                    try {
                        resultJson.put("category", "xbase-facebook");
                        resultJson.put("code", 0);
                        resultJson.put("token_type", xbaseCredentials.getTokenType());
                        resultJson.put("access_token", xbaseCredentials.getAccessToken());
                        resultJson.put("refresh_token", xbaseCredentials.getRefreshToken());
                        resultJson.put("expires_in", xbaseCredentials.getExpiresIn());
                        resultJson.put("user_id", xbaseCredentials.getUserId());
                        resultJson.put("expires_at", xbaseCredentials.getExpiresAt());
                        resultJson.put("xbase_accessToken", XbaseAuth.getInstance().getAccessToken());
                        resultJson.put("xbase_localAccessToken", XbaseAuth.getInstance().getLocalAccessToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The account is recorded as a Facebook login before the caller receives the
                    // token data.
                    UserInfoManagerImpl.INSTANCE.saveUserType(AccountConstants.ACCOUNT_USER,
                            AccountConstants.LOGIN_TYPE_ACCOUNT_FACEBOOK);
                    callbackFunction.complete(resultJson);
                }

                @Override
                public void onCancel() {
                    XLLog.i(TAG,"facebook login  onCancel ");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cancellation completes with code 4, which differs from code 1, used for
                    // errors and for a missing app id.
                    callbackFunction.complete(json);
                }

                @Override
                public void onError(XbaseAuthException e) {
                    XLLog.i(TAG,"facebook login  onError ");
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("code", 1);
                        // The exception's message goes into msg so the caller can see the cause.
                        resultJson.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    callbackFunction.complete(resultJson);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean signInWith(Activity activity, JSONObject data, CallbackFunction callback) {
        // The interface entry point adds nothing; all the work happens in signInWithCredential.
        return signInWithCredential(activity, data, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result, without filtering, to XbaseAuth so a sign-in started by
        // signInWithCredential can complete there.
        XbaseAuth mAuth = XbaseAuth.getInstance();
        mAuth.onActivityResult(requestCode, resultCode, data);
    }

}
