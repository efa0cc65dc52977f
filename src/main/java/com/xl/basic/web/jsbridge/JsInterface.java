/*
 * Handles page messages, sync messages and support queries on behalf of a bridge, and can delegate
 * messages to a chain of interceptors. Each interceptor gets the owner's bridge at the moment it
 * is added. handleJsMessageWithInterceptors asks the interceptors in the order they were added and
 * stops at the first one that returns true. destroy tears the owner down first and then each
 * interceptor.
 */
package com.xl.basic.web.jsbridge;

import com.xl.basic.coreutils.log.XLLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * js listener <br>
 */
public abstract class JsInterface <T extends JsBaseBridge> extends JsBridgeWrapper<T> {
    public static final String TAG = "JsInterface";
    private List<JsInterface<T>> mInterceptors = new CopyOnWriteArrayList<>();

    public JsInterface() {
        super(null);
    }

    public JsInterface(T jsBridge) {
        super(jsBridge);
    }

    public final void addInterceptor(JsInterface<T> interceptor) {
        if (interceptor == null) {
            return;
        }
        // The bridge is copied when the interceptor is added; if the owner's bridge changes later,
        // interceptors added earlier keep the old one. Adding the same interceptor twice adds it
        // twice.
        interceptor.setJsBridge(getJsBridge());
        mInterceptors.add(interceptor);
    }

    public final void removeInterceptor(JsInterface<T> interceptor) {
        mInterceptors.remove(interceptor);
    }

    public abstract boolean handleJsMessage(JsMessage message);

    protected abstract boolean handleSyncMessage(JsSyncMessage message);

    public abstract boolean isMessageSupported(String command);

    /**
     * Need execute the destroy operation after the interface is abolished.
     */
    @Override
    public void destroy() {
        // super.destroy destroys the lifecycle objects and drops the bridge before the
        // interceptors are destroyed.
        super.destroy();
        if (!mInterceptors.isEmpty()) {
            for (JsInterface<T> interceptor : mInterceptors) {
                interceptor.destroy();
            }
            mInterceptors.clear();
        }
    }

    /**
     * javascript callback
     */
    protected final void evaluateJsCallback(JsExecutable code) {
        // Since isDestroyed is true when no bridge is held, an instance made with the no-argument
        // constructor never runs scripts. The log line itself calls toJavascript, which builds the
        // script text.
        if (!isDestroyed() && code != null) {
            XLLog.d(TAG, "evaluateJsCallback = " + code.toJavascript());
            evaluateJavascript(code);
        }
    }

    protected final boolean handleJsMessageWithInterceptors(JsMessage message) {
        // Returns false when there are no interceptors or none of them handles the message, so the
        // caller can handle it itself.
        if (mInterceptors.isEmpty()) {
            return false;
        }
        for (JsInterface<T> interceptor : mInterceptors) {
            if (interceptor.handleJsMessage(message)) {
                return true;
            }
        }
        return false;
    }
}
