/*
 * Hook notified of each server-reported error; returning true marks the error as handled.
 */
package one.library.network.resolver;

public interface RespErrorInterceptor {
    /**
     * 返回错误拦截器
     * @return 返回true，则结束后续操作
     */
    boolean onRespError(int code, String message);
}
