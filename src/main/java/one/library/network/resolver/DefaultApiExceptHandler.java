/*
 * Fallback error mapper that picks the code and message by the throwable's type: ApiError first,
 * then the networking library's ANError, and otherwise a generic path.
 */
package one.library.network.resolver;

import com.androidnetworking.error.ANError;

import one.library.network.util.ExceptionHandleUtil;

/**
 * 默认的异常处理
 */
public class DefaultApiExceptHandler implements IApiExceptHandler {

    @Override
    public int handleExceptCode(Throwable t) {
        //服务端返回错误
        if (t instanceof ApiError) {
            return ((ApiError) t).getCode();
        }

        //服务端返回异常
        if (t instanceof ANError) {
            return ((ANError) t).getErrorCode();
        }

        // Any other throwable, such as an IO or parse exception, gets -1.
        return ApiError.UNKONWN_CODE;
    }

    @Override
    public String handleExceptMsg(Throwable t) {
        //服务端返回错误
        if (t instanceof ApiError) {
            return ExceptionHandleUtil.handleException((ApiError) t);
        }

        //服务端返回异常
        if (t instanceof ANError) {
            return ExceptionHandleUtil.handleException((ANError) t);
        }

        // The raw message may be null here and is passed on unchanged.
        return ExceptionHandleUtil.handleException(t.getMessage());
    }
}
