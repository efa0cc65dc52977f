/*
 * Base Flowable subscriber that turns any error into a handled flag, a code and a message for the
 * abstract three-argument onError. Code and message come from the handler configured in
 * RespErrorManager.
 */
package one.library.network.resolver;

import android.util.Log;

import io.reactivex.subscribers.DefaultSubscriber;

import one.library.network.OneNetwork;
import one.library.network.util.ExceptionHandleUtil;

/**
 * 返回包装的基础Observer
 * 供Presenter层使用的回调
 */
public abstract class BaseRespFlowableObserver<T> extends DefaultSubscriber<T> {

    /**
     * 处理错误异常
     * @param t 异常
     */
    @Override
    public void onError(Throwable t) {
        // In dev mode the throwable is printed first; for an ApiError this is a single warning log
        // line.
        if (OneNetwork.getInstance().getNetworkHandler().isDev()) {
            t.printStackTrace();
        }
        onError(ExceptionHandleUtil.hasExceptionDeal(t), RespErrorManager.getInstance().getExceptApiHandle().handleExceptCode(t),
                RespErrorManager.getInstance().getExceptApiHandle().handleExceptMsg(t));
    }

    /**
     * No-op by default, so subclasses override only the callbacks they need.
     */
    @Override
    public void onNext(T t) {

    }

    /**
     * 异常包含服务器返回错误
     */
    public abstract void onError(boolean hasDeal, int code, String msg);

    @Override
    public void onComplete() {
        if (OneNetwork.getInstance().getNetworkHandler().isDev()) {
            Log.d("BaseRespFlowableObserve", "onComplete");
        }
    }
}
