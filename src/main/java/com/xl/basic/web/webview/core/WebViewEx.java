/*
 * A WebView subclass, built on CoreWebView, that can report scroll changes to one
 * OnScrollChangedListener before the superclass handles them. Setting the listener also turns on
 * JavaScript, zoom support and app cache in the view's settings. While a listener is set, a
 * touch-down when the scroll position is at or above zero first scrolls the content to y = 1.
 */
package com.xl.basic.web.webview.core;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import androidx.annotation.RequiresApi;

/**
 * 自定义WebView，可监听WebView的OnScrollChangedListener
 */
public class WebViewEx extends CoreWebView {

    /**
     * While null, scroll changes are not reported and touch-down does not move the content.
     */
    private OnScrollChangedListener mOnScrollChangedListener = null;

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置滑动状态词监听器
     *
     * @param onScrollChangedListener 监听器
     */
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
        // The settings are changed on every call, even when the listener passed is null.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called first, and the superclass scroll handling runs after it.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != mOnScrollChangedListener) {
                    // For example, a touch-down at scrollY 0 calls scrollTo(0, 1), so the gesture
                    // starts one pixel below the top edge.
                    if (getScrollY() <= 0) {
                        scrollTo(0, 1);
                    }
                }
                break;
        }
        // Each event, whatever its action, is then passed to the superclass, and its result is
        // returned.
        return super.onTouchEvent(event);
    }

    /**
     * 自定义滑动状态变化监听的接口
     */
    public interface OnScrollChangedListener {
        /**
         * 由WebView滑动引发的回调
         *
         * @param l    当前滑动量X
         * @param t    当前滑动量Y
         * @param oldl 之前滑动量X
         * @param oldt 之前滑动量Y
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
