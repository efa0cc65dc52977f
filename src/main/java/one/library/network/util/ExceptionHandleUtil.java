/*
 * Turns network errors into user-facing messages. ANError, ApiError and raw strings all lead into
 * one private method keyed on the error text. For the four recognised keys, it asks the handler
 * from OneNetwork for a configured tip and falls back to a built-in default when that tip is
 * empty. Any other text is returned unchanged. hasExceptionDeal separately reports whether an
 * ApiError is already marked handled.
 */
package one.library.network.util;

import android.text.TextUtils;

import com.androidnetworking.error.ANError;

import one.library.network.OneNetwork;
import one.library.network.resolver.ApiError;

/**
 * {@link ANError}异常帮助类
 * 统一处理异常
 */
public class ExceptionHandleUtil {

    public static final String MALFORMED_JSON_EXCEPTION = "数据解析失败";
    public static final String CONNECT_EXCEPTION = "网络异常，请稍后再试";
    public static final String SERVER_EXCEPTION = "服务器繁忙，请稍后再试";

    /**
     * Returns false for any throwable that is not an ApiError, including null, because instanceof
     * is false for null.
     */
    public static boolean hasExceptionDeal(Throwable throwable) {
        if (throwable instanceof ApiError) {
            return ((ApiError) throwable).hasDeal();
        }
        return false;
    }

    public static String handleException(ANError anError) {
        return handleException(anError.getErrorCode(), anError.getErrorDetail());
    }

    public static String handleException(ApiError anError) {
        // Uses the throwable's message as the key with code 0, so a server error reaching this
        // path never gets a code suffix.
        return handleException(anError.getMessage());
    }

    public static String handleException(String anError) {
        return handleException(0, anError);
    }

    private static String handleException(int errorCode, String errorMsg) {
        if ("parseError".equals(errorMsg)) {
            return getTipsMsg(OneNetwork.getInstance().getNetworkHandler().getAnErrorTips("parseError"),
                              MALFORMED_JSON_EXCEPTION);
        }
        if ("connectionError".equals(errorMsg)) {
            return getTipsMsg(OneNetwork.getInstance().getNetworkHandler().getAnErrorTips("connectionError"),
                              CONNECT_EXCEPTION);
        }
        if ("responseFromServerError".equals(errorMsg)) {
            String serverError = getTipsMsg(OneNetwork.getInstance().getNetworkHandler().getAnErrorTips("responseFromServerError"),
                                            SERVER_EXCEPTION);
            // Code 0 means no code is known. For example, code 503 yields the server tip followed
            // by "(503)".
            if (errorCode != 0) {
                serverError += "(" + errorCode + ")";
            }
            return serverError;
        }
        if ("requestCancelledError".equals(errorMsg)) {
            return getTipsMsg(OneNetwork.getInstance().getNetworkHandler().getAnErrorTips("requestCancelledError"),
                              "");
        }
        return errorMsg;
    }

    private static String getTipsMsg(String msg, String defMsg) {
        if (TextUtils.isEmpty(msg)) {
            return defMsg;
        }
        return msg;
    }

}
