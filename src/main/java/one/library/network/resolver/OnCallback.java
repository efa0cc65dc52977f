/*
 * Adapter for Resource.handle whose loading, failure and completion hooks do nothing, leaving only
 * onSuccess to implement.
 */
package one.library.network.resolver;

/**
 * Ui层使用基础回调类，whatever you want
 */
public abstract class OnCallback<T> implements Resource.OnHandleCallback<T> {

    @Override
    public void onLoading() {

    }

    @Override
    public void onFailure(boolean hasDeal, int code, String msg) {

    }

    @Override
    public void onCompleted() {

    }
}
