package one.library.network.resolver;

/**
 * Api异常处理接口
 */
public interface IApiExceptHandler {

    /**
     * 处理异常的状态码
     * @param t
     * @return 状态码
     */
    int handleExceptCode(Throwable t);

    /**
     * 处理异常返回的消息
     * @param t
     * @return 消息文字
     */
    String handleExceptMsg(Throwable t);
}
