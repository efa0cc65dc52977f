package com.dallerel.android.core.scheme;

/**
 * 注册SchemeDispatch初始化回调
 */
public interface SchemeDispatchLazyRegister {
    /**
     * SchemeDispatch初始化完成回调
     *
     * @param dispatch 完成初始化的SchemeDispatch
     */
    void onRegister(SchemeDispatch dispatch);
}
