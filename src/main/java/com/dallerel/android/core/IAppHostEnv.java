package com.dallerel.android.core;

/**
 * Description: APP提供的（编译时）运行环境信息
 */
public interface IAppHostEnv {

    /**
     * Consumers fall back to "en" when no host env is provided.
     */
    String getAppLanguageCode();

    /**
     * 是否启用 WebView Contents Debugging
     */
    boolean isWebContentsDebuggingEnabled();
}
