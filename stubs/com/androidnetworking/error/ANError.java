// Stand-in for Fast Android Networking's ANError (not served by any registry here): the error a
// request ends with. errorCode is the HTTP status (0 when no response came); errorDetail names the
// kind, as the app's ExceptionHandleUtil reads it: "connectionError", "responseFromServerError",
// "parseError" or "requestCancelledError".
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int mErrorCode;
    private final String mErrorDetail;

    public ANError(int errorCode, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        mErrorCode = errorCode;
        mErrorDetail = errorDetail;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDetail() {
        return mErrorDetail;
    }
}
