/*
 * Contract for a server response envelope: success flag, code, message and payload.
 */
package one.library.network.resolver;

/**
 * 基础返回数据
 */
public interface AbsBaseResp<T> {

    boolean isSuccess();

    int getCode();

    String getMessage();

    T getData();

    void setData(T data);
}
