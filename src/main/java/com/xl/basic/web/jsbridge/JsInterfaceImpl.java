/*
 * Base for bridge handlers that answer the page by building a JsCallback, stamping it with this
 * handler's callback format and passing it to evaluateJsCallback. A reply is dropped when
 * JsUtils.isUndefinedOrNull rejects the callback id or when the handler is already destroyed.
 */
package com.xl.basic.web.jsbridge;

import java.util.Map;

public abstract class JsInterfaceImpl<T extends JsBaseBridge> extends JsInterface<T> {

    /**
     * Starts at 0 and is copied onto every callback built here.
     */
    private int mCallbackFormat = 0;

    public JsInterfaceImpl(T host) {
        super(host);
    }

    public int getCallbackFormat() {
        return mCallbackFormat;
    }

    public void setCallbackFormat(int format) {
        mCallbackFormat = format;
    }

    protected void evaluateJsCallback(String id, Map<String, Object> retJson) {
        if (JsUtils.isUndefinedOrNull(id)) {
            return;
        }

        if (isDestroyed()) {
            return;
        }
        JsCallback callback = JsCallback.buildCallback(id, retJson);
        callback.setCallbackFormat(getCallbackFormat());
        evaluateJsCallback(callback);
    }

    @Deprecated
    protected void evaluateJsCallback(String id, String param, Object value) {
        if (JsUtils.isUndefinedOrNull(id)) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        JsCallback callback = JsCallback.buildOnParamCallback(id, param, value);
        callback.setCallbackFormat(getCallbackFormat());
        evaluateJsCallback(callback);
    }
}
