// Stand-in for the Facebook SDK's LoginManager. Facebook's login screen and servers cannot be
// reached here, so logInWithReadPermissions completes the login itself: on the main thread, after
// the caller's code has run (the app registers its callback right after starting the login), the
// registered FacebookCallback gets onSuccess with a token made from what the app passed: the
// application id set on FacebookSdk and the permissions asked for (token "<app id>|<user id>|<permissions>",
// the user id derived from the app id, so every login on this app gives the same user). Without an
// application id the callback gets onError. logOut drops the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private volatile FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String applicationId = FacebookSdk.getApplicationId();
        final List<String> granted = new ArrayList<>(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            // The callback is read when the post runs, so one registered right after the call
            // still gets the result.
            FacebookCallback<LoginResult> callback = mCallback;
            if (applicationId == null || applicationId.isEmpty()) {
                if (callback != null) {
                    callback.onError(new FacebookException("No Facebook application id was set"));
                }
                return;
            }
            String userId = String.valueOf(UUID.nameUUIDFromBytes(
                    applicationId.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
            String token = applicationId + "|" + userId + "|" + String.join(",", granted);
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    /** There is no login screen here to ask again for declined permissions, so this changes nothing. */
    public void setAuthType(String authType) {
    }

    /**
     * The callbackManager is ignored, so the last callback registered gets every login.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
