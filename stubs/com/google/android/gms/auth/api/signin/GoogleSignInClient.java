// Stand-in for Play services' GoogleSignInClient (Google sign-in cannot reach Google here). Its
// sign-in intent (action com.google.android.gms.auth.GOOGLE_SIGN_IN, which no activity here
// handles) carries the sign-in request the app made; that intent, returned as the result data of
// the sign-in and handed to GoogleSignIn.getSignedInAccountFromIntent, gives the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
    }

    /** The stand-in keeps no signed-in account, so there is nothing to sign out of. */
    public void signOut() {
    }
}
