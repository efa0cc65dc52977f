// Stand-in for dsbridge's bridge engine (wendu.dsbridge.DSBrdigeLikeImpl, spelled as the app's code
// spells it; no registry here serves dsbridge). It keeps the Java objects added with
// addJavascriptObject(object, namespace) and calls their @JavascriptInterface methods by name for
// the page, and calls the page's JS handlers for native code. A subclass ties it to a WebView
// (the app's CustomDSBridge, and DWebView).
//
// The protocol between page and bridge (the stand-in's own; no page script ships in this tree):
// - The page calls native code through the object InnerJavascriptInterface, registered in the
//   WebView as "_dsbridge": _dsbridge.call("namespace.method", JSON.stringify({data: arg,
//   callback: "name of a global JS function"})). The method is method(Object) or
//   method(Object, CompletionHandler) of the object added under that namespace ("" when added with
//   a null namespace). The call returns JSON {"code":0,"data":<what a method(Object) returned>}, or
//   {"code":-1,"message":...} when there is no such object or method or it failed. A
//   CompletionHandler's complete(value) runs window[callback](value) in the page and then deletes it.
//   A call without data hands the method null.
// - Native code calls the page through window.dsBridgeDispatch(method, argsArray, callId); the page
//   answers with _dsbridge.call("_dsb.returnValue", JSON.stringify({data: {id: callId, data: value}})),
//   which reaches the OnReturnValue given to callHandler. hasJavascriptMethod(name, ...) is
//   callHandler("_hasJavascriptMethod", [name], ...). _dsbridge.call("_dsb.closePage", "{}") tells
//   the JavascriptCloseWindowListener.
package wendu.dsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DSBrdigeLikeImpl implements DSBridgeLike {

    private static final String TAG = "dsbridge";
    private static final String INTERNAL_NAMESPACE = "_dsb";
    private static final String JS_DISPATCH = "dsBridgeDispatch";
    private static final String HAS_METHOD_HANDLER = "_hasJavascriptMethod";

    private final Map<String, Object> mJavascriptObjects = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue<?>> mPendingReturns = new ConcurrentHashMap<>();
    private final AtomicInteger mNextCallId = new AtomicInteger();
    private volatile JavascriptCloseWindowListener mCloseWindowListener;

    public abstract Context getContext();

    /** Runs {@code script} in the page. */
    public abstract void evaluateJavascript(String script);

    protected abstract void runOnMainThread(Runnable runnable);

    /** Adds the bridge's own JS API (namespace "_dsb": returnValue, closePage). */
    public void addInternalJavascriptObject() {
        addJavascriptObject(new InternalJavascriptApi(), INTERNAL_NAMESPACE);
    }

    /** Makes the @JavascriptInterface methods of {@code object} callable by the page as "namespace.method". */
    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            mJavascriptObjects.put(namespace == null ? "" : namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        mJavascriptObjects.remove(namespace == null ? "" : namespace);
    }

    @Override
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int callId = mNextCallId.incrementAndGet();
        if (handler != null) {
            mPendingReturns.put(callId, handler);
        }
        JSONArray jsArgs = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                jsArgs.put(JSONObject.wrap(arg));
            }
        }
        evaluateJavascript("window." + JS_DISPATCH + "&&window." + JS_DISPATCH + "("
                + JSONObject.quote(method) + "," + jsArgs + "," + callId + ")");
    }

    @Override
    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    @Override
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        callHandler(HAS_METHOD_HANDLER, new Object[]{handlerName}, existCallback);
    }

    /** The stand-in opens no JS dialogs of its own, so there is nothing to block or unblock. */
    @Override
    public void disableJavascriptDialogBlock(boolean disable) {
    }

    @Override
    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        mCloseWindowListener = listener;
    }

    /** A page's call of "namespace.method" (see the protocol at the top). */
    String call(String methodName, String argStr) {
        int dot = methodName == null ? -1 : methodName.lastIndexOf('.');
        String namespace = dot < 0 ? "" : methodName.substring(0, dot);
        String name = dot < 0 ? methodName : methodName.substring(dot + 1);
        Object target = mJavascriptObjects.get(namespace);
        if (target == null) {
            return error("no Java object for namespace \"" + namespace + "\"");
        }
        Object arg = null;
        String callback = null;
        try {
            if (argStr != null && !argStr.isEmpty()) {
                JSONObject args = new JSONObject(argStr);
                arg = args.isNull("data") ? null : args.opt("data");
                callback = args.optString("callback", null);
            }
        } catch (JSONException e) {
            return error("arguments are not a JSON object: " + argStr);
        }
        Method async = findMethod(target, name, Object.class, CompletionHandler.class);
        Method sync = findMethod(target, name, Object.class);
        Method method = callback != null ? (async != null ? async : sync) : (sync != null ? sync : async);
        if (method == null) {
            return error("no @JavascriptInterface method " + methodName);
        }
        try {
            JSONObject ret = new JSONObject().put("code", 0);
            if (method == async) {
                method.invoke(target, arg, new JsCallbackHandler(callback));
            } else {
                ret.put("data", JSONObject.wrap(method.invoke(target, arg)));
            }
            return ret.toString();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "JS API " + methodName + " failed", e.getCause());
            return error(String.valueOf(e.getCause()));
        } catch (IllegalAccessException | JSONException e) {
            return error(String.valueOf(e));
        }
    }

    private static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String error(String message) {
        Log.w(TAG, message);
        try {
            return new JSONObject().put("code", -1).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    private static String toJs(Object value) {
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null) {
            return "null";
        }
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }

    /** Sends a JS API method's answer to the page's callback. */
    private class JsCallbackHandler implements CompletionHandler<Object> {
        private final String mCallback;

        JsCallbackHandler(String callback) {
            mCallback = callback;
        }

        @Override
        public void complete(Object retValue) {
            if (mCallback == null) {
                return;
            }
            String fn = "window[" + JSONObject.quote(mCallback) + "]";
            evaluateJavascript("try{" + fn + "(" + toJs(retValue) + ")}finally{delete " + fn + "}");
        }
    }

    /** The bridge's own JS API, namespace "_dsb". */
    public class InternalJavascriptApi {

        /** The page's answer to a callHandler: {"id": callId, "data": value}. */
        @JavascriptInterface
        public void returnValue(Object data) {
            if (!(data instanceof JSONObject)) {
                return;
            }
            JSONObject answer = (JSONObject) data;
            @SuppressWarnings("unchecked")
            OnReturnValue<Object> handler = (OnReturnValue<Object>) mPendingReturns.remove(answer.optInt("id", -1));
            if (handler != null) {
                Object value = answer.opt("data");
                Object result = value == JSONObject.NULL ? null : value;
                runOnMainThread(() -> handler.onValue(result));
            }
        }

        /** The page asks to close its window. */
        @JavascriptInterface
        public void closePage(Object data) {
            JavascriptCloseWindowListener listener = mCloseWindowListener;
            if (listener != null) {
                runOnMainThread(listener::onClose);
            }
        }
    }

    /** The object a WebView gets as "_dsbridge": the page's entry into the bridge. */
    public static class InnerJavascriptInterface {
        private final DSBrdigeLikeImpl mBridge;

        public InnerJavascriptInterface(DSBrdigeLikeImpl bridge) {
            mBridge = bridge;
        }

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return mBridge.call(methodName, argStr);
        }
    }
}
