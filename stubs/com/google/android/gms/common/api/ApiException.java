// Stand-in for Play services' ApiException (com.google.android.gms.common.api), part of the Google
// sign-in stand-ins: a failed call with its status code (e.g. GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int mStatusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
