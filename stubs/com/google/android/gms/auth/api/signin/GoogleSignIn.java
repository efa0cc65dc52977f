// Stand-in for Play services' GoogleSignIn. Google's sign-in screen and servers cannot be reached
// here, so the account comes from what the app passed: getSignedInAccountFromIntent reads the
// sign-in request that the stand-in GoogleSignInClient's intent carries, returned as the result
// data of that sign-in. The account id is derived from the server client id (every sign-in on this
// app gives the same account); the ID token, when one was asked for, is
// "<server client id>|<account id>". No result data (the sign-in screen was left) fails with
// SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(data.getAction())) {
            return result(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        String serverClientId = data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID);
        // Without a server client id this hashes the text "null", so every sign-in still gets the
        // same id.
        String id = String.valueOf(UUID.nameUUIDFromBytes(String.valueOf(serverClientId)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        String idToken = serverClientId == null ? null : serverClientId + "|" + id;
        return result(new GoogleSignInAccount(id, idToken), null);
    }

    private static Task<GoogleSignInAccount> result(GoogleSignInAccount account, ApiException failure) {
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (failure == null) {
                    return account;
                }
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                // Play services throws RuntimeExecutionException here, and this stub throws
                // IllegalStateException.
                throw new IllegalStateException(failure);
            }
        };
    }
}
