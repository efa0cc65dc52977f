// Stand-in for the Facebook SDK's LoginResult (Facebook's servers cannot be reached here): the
// login the stand-in LoginManager completed.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
