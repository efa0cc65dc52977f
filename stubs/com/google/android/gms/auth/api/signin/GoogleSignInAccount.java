// Stand-in for Play services' GoogleSignInAccount (Google sign-in cannot reach Google here): the
// account GoogleSignIn.getSignedInAccountFromIntent makes from a sign-in result. Name, e-mail and
// photo are kept by Google and not known here, so they are null.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String id, String idToken) {
        mId = id;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getEmail() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
