/*
 * Unchecked exception raised when a server response reports failure. It carries the server's code
 * and message, plus a flag telling whether an interceptor already handled the error; the
 * constructor is package-private, so it is only built inside this package.
 */
package one.library.network.resolver;

import android.util.Log;

/**
 * 服务端返回数据错误异常
 */
public class ApiError extends RuntimeException {

    /**
     * Code used when no real code exists, such as for a null response or an unrecognised
     * throwable.
     */
    static final int UNKONWN_CODE = -1;
    private boolean mHasDeal;
    private int mCode;
    private String mMessage;

    ApiError(boolean hasDeal, int code, String message) {
        super(message);
        mHasDeal = hasDeal;
        mCode = code;
        mMessage = message;
    }

    public boolean hasDeal() {
        return mHasDeal;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ApiError{" +
                "hasDeal=" + mHasDeal +
                ", code=" + mCode +
                ", message='" + mMessage + '\'' +
                '}';
    }

    /**
     * Logs one warning line with the fields instead of printing a stack trace.
     */
    @Override
    public void printStackTrace() {
        Log.w("ApiError", toString());
    }
}
