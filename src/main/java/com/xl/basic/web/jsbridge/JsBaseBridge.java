/*
 * Connects a web page's script to native code in both directions. Page calls arrive through
 * JsBridgeInterface objects, all of which name this bridge as receiver; dispatchJsMessage wraps
 * each call in a JsMessage, parses its params, and queues it on a main-looper Handler, and
 * handleMessage then passes it to the subclass's handleJsMessage. Native-to-page scripts go the
 * other way: they are posted to the same Handler and run through the JsWebView. destroy sets the
 * flag that both paths check, detaches every interface object, runs onDestroy, empties the feature
 * registry and the Handler queue, and drops the context and web view.
 */
package com.xl.basic.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.web.base.Destroyable;
import com.xl.basic.web.base.FeatureObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public abstract class JsBaseBridge implements JsBridgeReceiver, Handler.Callback, Destroyable {
    public static final String TAG = "JsBaseBridge";
    /**
     * Handler message code that carries a JsMessage from the thread where it was received to
     * handleMessage on the main looper.
     */
    protected static final int WHAT_DISPATCH_MESSAGE = 99999;
    private boolean mDestroyed = false;
    private Context mContext;
    private JsWebView mJsWebView;
    private JsBridgeInterface mInterfaceObject;
    /**
     * The Handler is bound to the main looper with this bridge as its callback, so queued messages
     * and posted scripts always run on the main thread, whichever thread sent them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Feature objects keyed by name; ConcurrentHashMap allows reads and writes from more than one
     * thread without external locking.
     */
    private Map<String, FeatureObject> mBridgeFeatures = new ConcurrentHashMap<>();
    private Map<String, JsBridgeInterface> mInterfaceObjects = new ConcurrentHashMap<>();

    public JsBaseBridge(Context context) {
        mContext = context;
        mInterfaceObject = new JsBridgeInterface(this);
    }

    public JsBaseBridge(Context context, JsWebView jsWebView) {
        this(context);
        mJsWebView = jsWebView;
    }

    public final Context getContext() {
        return mContext;
    }

    public final JsWebView getJsWebView() {
        return mJsWebView;
    }

    public final View getWebView() {
        return mJsWebView == null ? null : mJsWebView.getView();
    }

    public final JsBridgeInterface getJavascriptInterface() {
        return mInterfaceObject;
    }

    /**
     * Returns the interface object cached under interfaceName, creating one on the first request;
     * a null or empty name gives null. Each created object has this bridge as its receiver, and
     * destroy detaches them all.
     */
    public JsBridgeInterface getOrNewInterfaceObject(String interfaceName) {
        if (TextUtils.isEmpty(interfaceName)) {
            return null;
        }
        JsBridgeInterface interfaceObject = mInterfaceObjects.get(interfaceName);
        if (interfaceObject == null) {
            interfaceObject = new JsBridgeInterface(this);
            mInterfaceObjects.put(interfaceName, interfaceObject);
        }
        return interfaceObject;
    }

    public abstract String getJavascriptInterfaceName();

    @Override
    public final boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public final void destroy() {
        // The flag is set before anything else so that scripts and messages already queued on the
        // Handler see a destroyed bridge and do nothing.
        mDestroyed = true;
        if (mInterfaceObject != null) {
            mInterfaceObject.clearReceiver();
        }
        if (!mInterfaceObjects.isEmpty()) {
            for (String name : mInterfaceObjects.keySet()) {
                JsBridgeInterface interfaceObject = mInterfaceObjects.get(name);
                if (interfaceObject != null) {
                    interfaceObject.clearReceiver();
                }
            }
            mInterfaceObjects.clear();
        }
        // onDestroy runs before the features are cleared and before the context and web view are
        // nulled, so an override can still reach them.
        onDestroy();
        mBridgeFeatures.clear();
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        mJsWebView = null;
    }

    public void onDestroy() {

    }

    /**
     * A null name is ignored; a null object removes any entry with that name instead of storing
     * null, which ConcurrentHashMap would reject.
     */
    public void registerFeatureObject(String name, FeatureObject object) {
        if (name == null) {
            return;
        }
        if (object == null) {
            mBridgeFeatures.remove(name);
            return;
        }
        mBridgeFeatures.put(name, object);
    }

    public void unregisterFeatureObject(String name) {
        if (name == null) {
            return;
        }
        mBridgeFeatures.remove(name);
    }

    /**
     * The cast is unchecked: asking for the wrong type only fails where the caller assigns the
     * result, with a ClassCastException.
     */
    public <T extends FeatureObject> T getFeatureObject(String name) {
        FeatureObject featureObject = mBridgeFeatures.get(name);
        if (featureObject != null) {
            return (T) featureObject;
        }
        return null;
    }

    /**
     * evaluate js
     *
     * @param jsExecutable single code, multi code, or callback code or ...
     */
    public final void evaluateJsCallback(JsExecutable jsExecutable) {
        evaluateJavascript(jsExecutable);
    }

    public final void evaluateJavascript(JsExecutable jsExecutable) {
        if (jsExecutable == null) {
            return;
        }
        evaluateJavascript(jsExecutable.toJavascript(), jsExecutable.valueCallback());
    }

    public final void evaluateJavascript(final String script,
                                         final ValueCallback<String> valueCallback) {
        // Scripts are dropped when there is no web view, when JsUtils.isUndefinedOrNull rejects
        // the script, or when the bridge is destroyed.
        if (mJsWebView == null || JsUtils.isUndefinedOrNull(script) || isDestroyed()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs, because destroy may have run between posting
                // and running.
                if (mJsWebView != null && !isDestroyed()) {
                    String realScript = script;
                    // A URL-style prefix is removed before evaluation, so "javascript:foo()" runs
                    // as "foo()".
                    if (realScript.startsWith("javascript:")) {
                        realScript = script.substring("javascript:".length());
                    }
                    mJsWebView.evaluateJavascript(realScript, valueCallback);
                }
            }
        });
    }

    public abstract boolean handleJsMessage(JsMessage jsMessage);

    @Override
    public final void dispatchJsMessage(String name, String params, String callback) {
        if (TextUtils.isEmpty(name)) {
            XLLog.e(TAG, "Message name is empty.");
            return;
        }
        XLLog.d(TAG, "dispatchJsMessage - name=" + name + "|params=" + params +
                        "|callback=" + callback);
        JsMessage message = new JsMessage(name, params, callback);
        try {
            // parse once
            message.parseParamsObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message handlerMsg = mHandler.obtainMessage(WHAT_DISPATCH_MESSAGE, message);
        mHandler.sendMessage(handlerMsg);
    }

    /**
     * Runs on the main thread. It repeats the name check before handing the message to the
     * subclass.
     */
    private void onReceiveJsMessage(JsMessage message) {
        if (TextUtils.isEmpty(message.name)) {
            XLLog.e(TAG, "Message name is empty.");
            return;
        }
        XLLog.d(TAG, "onReceiveJsMessage - " + message);
        handleJsMessage(message);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (isDestroyed()) {
            return true;
        }
        switch (msg.what) {
            case WHAT_DISPATCH_MESSAGE:
                if (msg.obj instanceof JsMessage) {
                    onReceiveJsMessage((JsMessage) msg.obj);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
