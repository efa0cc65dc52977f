/*
 * Object exposed to page script. Each @JavascriptInterface method forwards to the receiver. Once
 * clearReceiver has run, they return defaults instead: nothing, an empty string, or false.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.JavascriptInterface;

/**
 * JsBridgeInterface is exposed to javascript,
 * so Be careful about changing its field or method.
 */
public final class JsBridgeInterface {

    private JsBridgeReceiver mReceiver;

    public JsBridgeInterface(JsBridgeReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Package-private; JsBaseBridge.destroy calls it so that later page calls no longer reach the
     * bridge.
     */
    void clearReceiver() {
        mReceiver = null;
    }

    @JavascriptInterface
    public void sendMessage(String name, String params, String callback) {
        // The field is copied to a local first, so a clearReceiver on another thread between the
        // null check and the call cannot cause a NullPointerException.
        JsBridgeReceiver receiver = mReceiver;
        if (receiver != null) {
            receiver.dispatchJsMessage(name, params, callback);
        }
    }

    @JavascriptInterface
    public String readResultContent(String command, String params) {
        JsBridgeReceiver receiver = mReceiver;
        if (receiver != null) {
            return receiver.readResultContent(command, params);
        }
        return "";
    }

    @JavascriptInterface
    public boolean isMessageSupported(String command) {
        JsBridgeReceiver receiver = mReceiver;
        if (receiver != null) {
            return receiver.isMessageSupported(command);
        }
        return false;
    }
}
