/*
 * Base class for script builders. Both invoke overloads ignore a null target and end in
 * JsBaseBridge.evaluateJavascript, which reads toJavascript and valueCallback.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

/**
 * Builds javascript code and runs it through a bridge.
 */

public abstract class JsCodeMaker implements JsExecutable {

    public abstract JsCodeMaker makeJavascript();

    public abstract String toJavascript();

    public abstract ValueCallback<String> valueCallback();

    /**
     * The wrapper route also stops when the wrapper no longer holds a bridge.
     */
    public void invoke(JsBridgeWrapper<?> jsBridgeWrapper) {
        if (jsBridgeWrapper == null) {
            return;
        }
        jsBridgeWrapper.evaluateJavascript(this);
    }

    public void invoke(JsBaseBridge jsBaseBridge) {
        if (jsBaseBridge == null) {
            return;
        }
        jsBaseBridge.evaluateJavascript(this);
    }
}
