/*
 * Single-observer counterpart of the Flowable subscriber. Errors are resolved through
 * RespErrorManager's handler into hasDeal, code and message and passed to the abstract onError,
 * while onSuccess is left to subclasses.
 */
package one.library.network.resolver;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import one.library.network.OneNetwork;
import one.library.network.util.ExceptionHandleUtil;

/**
 * 返回包装的基础Observer
 * 供Presenter层使用的回调
 */
public abstract class BaseRespObserver<T> implements SingleObserver<T> {

    /**
     * 订阅
     * @param disposable d
     */
    @Override
    public void onSubscribe(Disposable disposable) {

    }

    /**
     * 处理错误异常
     * @param throwable 异常
     */
    @Override
    public void onError(Throwable throwable) {
        if (OneNetwork.getInstance().getNetworkHandler().isDev()) {
            throwable.printStackTrace();
        }
        // Code and message come from the same handler instance, so a custom handler set on
        // RespErrorManager changes both.
        onError(ExceptionHandleUtil.hasExceptionDeal(throwable), RespErrorManager.getInstance().getExceptApiHandle().handleExceptCode(throwable),
                RespErrorManager.getInstance().getExceptApiHandle().handleExceptMsg(throwable));
    }

    /**
     * 异常包含服务器返回错误
     */
    public abstract void onError(boolean hasDeal, int code, String msg);

}
