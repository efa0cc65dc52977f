/*
 * Bridges JavaScript calls from a DSBridge web view to the hosting activity. Methods marked
 * @JavascriptInterface read a JSONObject argument, run toolbar, title or navigation work on the UI
 * thread, and answer the page through sendToH5CallBack with a code and a message. Native code can
 * call page handlers through callHandler. Each JS entry point first checks isSafe, so a finishing
 * or destroyed activity is left alone, and toolbar changes take effect only when the activity
 * implements ToolbarConfigListener.
 */
package com.dallerel.library.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DSBridgeLike;
import wendu.dsbridge.OnReturnValue;

public class BaseJsApi<A extends Activity> {

    private final A mActivity;
    private final DSBridgeLike mWebView;

    private boolean mIsFinishLoad = false;

    public BaseJsApi(A activity, DSBridgeLike webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public A getActivity() {
        return mActivity;
    }

    protected DSBridgeLike getWebView() {
        return mWebView;
    }

    protected boolean isSafe(A activity) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone; true
        // means the activity is neither finishing nor destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity.isDestroyed() || activity.isFinishing());
        }
        return !activity.isFinishing();
    }

    public void finish() {
        if (isSafe(mActivity)) {
            mActivity.finish();
        }
    }

    /**
     * Synchronized on this object, so concurrent native calls reach the web view one at a time;
     * the overloads below pass null for the missing args or handler.
     */
    public synchronized <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        getWebView().callHandler(method, args, handler);
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public <T> void callHandler(String method, final OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    public void disableJavascriptDialogBlock(boolean disable) {
        getWebView().disableJavascriptDialogBlock(disable);
    }

    public void setJavascriptCloseWindowListener(DSBridgeLike.JavascriptCloseWindowListener listener) {
        getWebView().setJavascriptCloseWindowListener(listener);
    }

    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        getWebView().hasJavascriptMethod(handlerName, existCallback);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // teenpatti 使用方法列表
    //////////////////////////////////////////////////////////////////////////////////////////////


    /*
    /jsRegistBackPressAction:完成此方法的页面是否完成页面的返回监听，如果完成则在点h5的返回键的时候，主动通知到h5

    @JavascriptInterface
    只有加了这个注解的方法才能让 Webview 的 JavaScript 调用
    */
    @JavascriptInterface
    public void jsRegistBackPressAction(Object obj, final CompletionHandler<JSONObject> handler) {
        if (!isSafe(mActivity)) return;
        if (mActivity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
            if (fm != null) {
                // Stops at the first visible fragment that implements
                // H5BackPressMethodRegisterLisenter, so at most one fragment is notified.
                final Iterator<Fragment> iterator = fm.getFragments().iterator();
                while (iterator.hasNext()) {
                    final Fragment f = iterator.next();
                    if (f.isVisible() && f instanceof H5BackPressMethodRegisterLisenter) {
                        ((H5BackPressMethodRegisterLisenter) f).hasRegistered();
                        break;
                    }
                }
            }


        }
    }

    /**
     * Fragments that implement this are told by jsRegistBackPressAction when the page registers
     * its back-press handling.
     */
    public interface H5BackPressMethodRegisterLisenter {
        void hasRegistered();
    }

    /*
    /======================================================================
     * 功能描述: 设置toolbar右侧的文字/图标按钮，显示内容包括文字或者图片
     * 如果有配置图标直接显示图标，否则只显示文字
     * <p>
     * obj
     * title 文字标题
     * img 图片地址
     * color=red 文字颜色
     * size=20 字体尺寸
     * <p>
     * {"title":"我的","img":"index.png","color":"red","size":"20"}
     */

    @JavascriptInterface
    public void jsSetRightButton(final Object obj, final CompletionHandler<JSONObject> handler) {
        if (!isSafe(mActivity)) return;
        // An argument that is not a JSONObject returns without calling the handler.
        if (!(obj instanceof JSONObject)) return;

        mActivity.runOnUiThread(() -> {
            JSONObject data = (JSONObject) obj;
            String title = data.optString("title");
            String img = data.optString("img");
            String color = data.optString("color");
            // size may be a number or a numeric string such as "20", and a missing size gives 0;
            // optString gives an empty string for any missing key.
            int size = data.optInt("size");
            try {
                // Replies with code 0 after the activity applies the button and with -1 when the
                // activity does not implement ToolbarConfigListener; a thrown exception also gives
                // -1, with its message.
                if (mActivity instanceof ToolbarConfigListener) {
                    ((ToolbarConfigListener) mActivity).setRightBtn(title, img, color, size, BaseJsApi.this);
                    sendToH5CallBack(handler, 0, "ok");
                } else {
                    sendToH5CallBack(handler, -1, "not support this api");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendToH5CallBack(handler, -1, e.getMessage());
            }
        });
    }

    /*
    清除toolbar右侧的文字/图标按钮
    obj
    none
     */

    @JavascriptInterface
    public void jsCleanRightButton(final Object obj, final CompletionHandler<JSONObject> handler) {
        if (!isSafe(mActivity)) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike jsSetRightButton, an activity without ToolbarConfigListener still
                    // gets a code 0 reply.
                    if (mActivity instanceof ToolbarConfigListener) {
                        ((ToolbarConfigListener) mActivity).clearRightBtn();
                    }
                    sendToH5CallBack(handler, 0, "ok");
                } catch (Exception e) {
                    sendToH5CallBack(handler, -1, e.getMessage());
                }
            }
        });

    }

    /*
    关闭当前页面
     */
    @JavascriptInterface
    public void jsClosePage(Object obj) {
        //没有返回
        if (!isSafe(mActivity)) return;
        // Calls finish directly rather than through finish(), since the same isSafe check has just
        // run.
        mActivity.finish();
    }

    /*
    在WEBVIEW 中打开新的WEBVIEW

    obj
    //{ "url": "#", "title": "", "screentype":1 }
     */


    @JavascriptInterface
    public void jsOpenNewWebview(final Object obj, final CompletionHandler<JSONObject> handler) {
        if (!isSafe(mActivity)) return;
        if (!(obj instanceof JSONObject)) return;

        mActivity.runOnUiThread(() -> {
            JSONObject data = (JSONObject) obj;
            String title = data.optString("title");
            String url = data.optString("url");
            // A missing screentype gives 0; the title and url go unchanged to
            // FackActivity.navigation.
            int screenType = data.optInt("screentype");
            try {
                FackActivity.navigation(mActivity, title, url, true, screenType);
                sendToH5CallBack(handler, 0, "ok");
            } catch (Exception e) {
                sendToH5CallBack(handler, -1, e.getMessage());
            }
        });
    }

    /*
    设置标题内容

    obj {"title":"我的","color":"red"}
     */
    @JavascriptInterface
    public void jsSetTitle(final Object obj, final CompletionHandler<JSONObject> handler) {
        if (!isSafe(mActivity)) return;
        if (!(obj instanceof JSONObject)) return;

        mActivity.runOnUiThread(() -> {
            try {
                // The title is applied only when the activity implements ToolbarConfigListener,
                // but code 0 is sent either way.
                if (mActivity instanceof ToolbarConfigListener) {
                    JSONObject data = (JSONObject) obj;
                    String title = data.optString("title");
                    String color = data.optString("color");
                    ((ToolbarConfigListener) mActivity).setTitleAndColorText(title, color);
                }
                sendToH5CallBack(handler, 0, "ok");
            } catch (Exception e) {
                sendToH5CallBack(handler, -1, e.getMessage());
            }
        });
    }

    public void sendToH5CallBack(CompletionHandler<JSONObject> handler, int code, String msg) {
        try {
            // For example, code 0 and "ok" give {"code":0,"message":"ok"}. A JSONException while
            // building the object is printed, and no reply is sent.
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("message", msg);
            handler.complete(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty here; these lifecycle hooks do nothing unless a subclass overrides them.
     */
    public void onWebResume() {

    }


    public void onPageFinish() {

    }

    public void onPageStart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
