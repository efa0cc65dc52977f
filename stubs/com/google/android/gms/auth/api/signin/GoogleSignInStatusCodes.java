// Stand-in for Play services' GoogleSignInStatusCodes (Google sign-in cannot reach Google here).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    /** The user left the sign-in screen without signing in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
