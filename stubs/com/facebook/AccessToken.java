// Stand-in for the Facebook SDK's AccessToken (Facebook's servers cannot be reached here): the
// token of the login the stand-in LoginManager completed, made from what the app passed, and the
// current one until logOut.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    /** The user the token belongs to (read by the stand-in GraphRequest). */
    public String getUserId() {
        return mUserId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * This is kept in memory only, unlike the SDK, which caches the current token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }
}
