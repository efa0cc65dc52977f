/*
 * A JsFunction bound to a JsBaseBridge, whose argument list is one callback map and which execute
 * evaluates through the stored bridge.
 */
package com.xl.basic.web.jsbridge;

import java.util.Collections;
import java.util.Map;

public class JsBridgeCallback extends JsFunction {
    private JsBaseBridge mJsBridge;

    public JsBridgeCallback(String callback, JsBaseBridge jsBaseBridge) {
        super(callback);
        setJsBridge(jsBaseBridge);
    }

    public void setCallbackParam(Map<String, Object> callbackParam) {
        // A null or empty map gives the call no arguments at all; otherwise the map is the single
        // argument.
        setArgs(callbackParam == null || callbackParam.isEmpty() ?
                Collections.emptyList() : Collections.singletonList(callbackParam));
    }

    public JsBaseBridge getJsBridge() {
        return mJsBridge;
    }

    public void setJsBridge(JsBaseBridge jsBridge) {
        this.mJsBridge = jsBridge;
    }

    public void execute() {
        // Does nothing when no bridge is set, because invoke ignores a null bridge.
        invoke(getJsBridge());
    }
}
