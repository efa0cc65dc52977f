/*
 * Extends an app-side JavaScript bridge for a web view so native code can answer synchronous
 * "jsSyncCall:" requests, let page script intercept the back button, and push messages into the
 * page. The constructor registers a local broadcast receiver. Any call to the static
 * postBridgeMessage sends a broadcast, and each registered bridge turns it into a
 * window.postMessage call in its page. onDestroy unregisters that receiver. Back-press
 * interception uses the stored onBackPressed event and reports the page's answer on the UI thread.
 */
package com.dallerel.android.core.games.webview.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dallerel.android.core.util.BroadcastUtil;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.web.jsbridge.JsEvent;
import com.xl.basic.web.jsbridge.JsExecutable;
import com.xl.basic.web.jsbridge.JsFunction;
import com.xl.basic.web.jsbridge.JsStringer;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.jsbridge.JsWebView;
import com.xl.basic.web.jsbridge.OnceValueCallback;
import com.xl.basic.web.webview.core.JsAppBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewJsBridge extends JsAppBridge {

    private JsEvent mEventOnBackPressed;
    private BroadcastReceiver mPostBridgeMessageReceiver;


    public BaseWebViewJsBridge(Context context, JsWebView jsWebView) {
        super(context, jsWebView);
        initPostBridgeMessage();
    }

    @Override
    public String readResultContent(String request, String result) {
        // Only requests prefixed "jsSyncCall:" are offered to handleSyncMessage. If it declines,
        // or the prefix is absent, the parent's handling is used. A handled message with a null
        // result yields an empty string rather than "null".
        if (null != request && request.startsWith("jsSyncCall:")) {
            JsSyncMessage syncMessage = new JsSyncMessage(request, result);
            if (handleSyncMessage(syncMessage)) {
                return syncMessage.getResult() == null ? ""
                        : String.valueOf(syncMessage.getResult());
            }
        }
        return super.readResultContent(request, result);
    }

    /*
     * about js event 'onBackPressed'
     */
    public JsEvent getEventOnBackPressed() {
        return mEventOnBackPressed;
    }

    public void setEventOnBackPressed(JsEvent eventOnBackPressed) {
        mEventOnBackPressed = eventOnBackPressed;
    }

    public String getUrl() {
        return getJsWebView().getUrl();
    }

    /**
     * Returns true only when the bridge is not destroyed, an onBackPressed event with a callback
     * is stored, and the current URL matches the event's page URL. In that case the return value
     * is whatever postEvent reports. The page's reply reaches the caller as true only if it equals
     * the string "true".
     */
    public boolean canInterceptOnBackPressed(Object backBtnStatus,
            final ValueCallback<Boolean> callback) {
        if (!isDestroyed() && null != getEventOnBackPressed()) {
            // try intercept onBackPressed
            JsEvent event = getEventOnBackPressed();
            JsFunction eventCallback = event.getCallback();
            if (null == eventCallback) {
                // no pressed callback
                return false;
            } else if (!UriUtil.isSameUrlExcludeQuery(getUrl(), event.getPageUrl())) {
                XLLog.d("JsBaseBridge", "canInterceptOnBackPressed: false - not same url");
                return false;
            }

            List<Object> paramList = new ArrayList<>();
            paramList.add(backBtnStatus);
            eventCallback.setArgs(paramList);
            eventCallback.setValueCallback(new OnceValueCallback<>(result -> {
                if (null != callback) {
                    postValueCallback(callback, "true".equals(result));
                }
            }));

            return event.postEvent(1000L);
        } else {
            return false;
        }
    }

    private void postValueCallback(final ValueCallback<Boolean> callback, final boolean result) {
        // The caller's callback is invoked on the UI thread, whatever thread delivered the page's
        // reply.
        XLThreadPool.executeOnUiThread(() -> {
            if (null != callback) {
                callback.onReceiveValue(result);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mPostBridgeMessageReceiver) {
            BroadcastUtil.unregisterReceiver(mPostBridgeMessageReceiver);
        }
    }

    /**
     * Called from the constructor. Each call registers a new receiver, and only the latest one is
     * kept for onDestroy to unregister.
     */
    public void initPostBridgeMessage() {
        final IntentFilter filter = new IntentFilter("com.dallerel.android.core.ACTION_POST_BRIDGE_MESSAGE");
        mPostBridgeMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("data");
                postBridgeMessageToWebView(data);
            }
        };
        BroadcastUtil.registerReceiver(mPostBridgeMessageReceiver, filter);
    }

    public void postBridgeMessageToWebView(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Data that parses as JSON is sent as an object, anything else as a plain string. For
        // example, "{\"a\":1}" arrives in the page as an object and "hello" as a string.
        Object to = data;
        try {
            to = new JSONObject(data);
        } catch (JSONException e) {
            // ignore
        }

        final JsStringer js = new JsStringer();
        js.append("!function(){var params = ");
        // The value is wrapped in a one-element array so JsStringer encodes it as a script
        // literal, then params[0] unwraps it. The "*" target origin posts the message regardless
        // of the page's origin.
        js.appendJavascriptArray(Collections.singletonList(to));
        js.append("; window.postMessage(params[0], \"*\"); }();");
        evaluateJsCallback(new JsScriptBlock(js.toString()));
    }

    /**
     * Being static, this lets code reach every registered bridge without holding a reference. Null
     * or empty data is dropped before broadcasting.
     */
    public static void postBridgeMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Bundle args = new Bundle(9);
        args.putString("data", data);
        BroadcastUtil.sendLocalBroadcast("com.dallerel.android.core.ACTION_POST_BRIDGE_MESSAGE", args);
    }

    /**
     * Runs a raw script with no value callback, so any evaluation result is discarded.
     */
    static class JsScriptBlock implements JsExecutable {

        public JsScriptBlock(String script) {
            this.script = script;
        }

        String script;

        @Override
        public String toJavascript() {
            return script;
        }

        @Override
        public ValueCallback<String> valueCallback() {
            return null;
        }
    }


}
