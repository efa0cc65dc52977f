/*
 * Callbacks a share core uses to end its loading state and report the outcome.
 */
package com.xl.basic.share.teenpatti.core;

/**
 * 分享core监听器
 */
public interface ShareCoreListener {

    void hideLoading();

    void onShareComplete(boolean shareSuccess);
}
