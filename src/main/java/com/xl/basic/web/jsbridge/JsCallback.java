/*
 * Builds the script that answers a page-side callback, given the callback's function name and a
 * map of result params, and runs it through JsCodeMaker.invoke. There are two formats.
 * CALLBACK_FORMAT_OLD, the default, passes the data through JSON.stringify, so the page receives a
 * string. CALLBACK_FORMAT_V1 passes the object itself. The static Protocol helpers build both the
 * param maps and the script text. makeJavascript caches the script, and toJavascript prefers that
 * cache over building it fresh.
 */
package com.xl.basic.web.jsbridge;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * JsCallback<br>
 *
 * <pre>
 *     setCallbackParam(Map);
 *     setCallbackParam(key, value);
 *     or
 *     setCallbackError(errorCode, errMsg);
 * </pre>
 */
public class JsCallback extends JsCodeMaker {

    public static class Protocol {
        /**
         * Builds the error shape. For example, (404, "not found") gives
         * {"internalError":{"errorCode":404,"errorMsg":"not found"}}.
         */
        public static Map<String, Object> callbackParamsOfInternalError(int errCode, String errMsg) {
            Map<String, Object> error = new HashMap<>();
            error.put("errorCode", errCode);
            error.put("errorMsg", errMsg);
            Map<String, Object> params = new HashMap<>();
            params.put("internalError", error);
            return params;
        }

        /**
         * A null or empty key gives an empty map, which later produces a callback call with no
         * arguments.
         */
        public static Map<String, Object> callbackParamsOf(String key, Object value) {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(key)) {
                params.put(key, value);
            }
            return params;
        }

        /**
         * just a joined javascript, like:
         * <pre>
         *     callback(quotedParams);
         * </pre>
         *
         * params keys are usually not ordered.
         */
        public static String generateCallbackJsV0(String callback, Map<String, Object> params) {
            // Unlike the other forms, params are inserted inline as a quoted string, with no
            // wrapping function and no JSON.stringify.
            return generateCallbackJs(false, callback, params);
        }

        /**
         * just a joined javascript, like:
         * <pre>
         *     var data={"key1":"value1","key2":"value2"};
         *     callback(JSON.stringify(data));
         * </pre>
         */
        public static String generateCallbackJs(String callback, Map<String, Object> params) {
            return generateCallbackJs(true, callback, params);
        }

        /**
         * just a joined javascript, like:
         * <pre>
         *     var data={"key1":"value1","key2":"value2"};
         *     callback(data);
         * </pre>
         */
        public static String generateCallbackJsFormatV1(String callback, Map<String, Object> params) {
            JsStringer sb = new JsStringer();
            if (params == null || params.isEmpty()) {
                sb.append(callback).append("()");
            }else {
                // With params present, the data is declared inside an immediately invoked
                // function, so the variable data stays local and does not reach the page's global
                // scope. For example, callback "cb" with {a:1} gives (function(){var
                // data={"a":1};cb(data);})(); here.
                sb.append("(function(){var data=");
                sb.appendObjectOfParams(params);
                sb.append(";").append(callback).append("(data);})();");
            }
            return sb.toString();
        }

        private static String generateCallbackJs(boolean stringify, String callback,
                                                 Map<String, Object> params) {
            JsStringer sb = new JsStringer();
            // With stringify off, the result always has the form callback(...); the parentheses
            // are empty when there are no params.
            if (!stringify) {
                sb.append(callback).append("(");
                if (params == null || params.isEmpty()) {
                    // empty
                }else {
                    sb.appendQuoteStringOfParams(params);
                }
                sb.append(")");
            }else {
                if (params == null || params.isEmpty()) {
                    sb.append(callback).append("()");
                }else {
                    sb.append("(function(){var data=");
                    sb.appendObjectOfParams(params);
                    // JSON.stringify makes the callback receive a string, not an object, which is
                    // what CALLBACK_FORMAT_OLD callers expect.
                    sb.append(";").append(callback).append("(JSON.stringify(data));})();");
                }
            }
            return sb.toString();
        }
    }

    @IntDef({CALLBACK_FORMAT_OLD, CALLBACK_FORMAT_V1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallbackFormat {
    }

    /**
     * callback(obj);
     */
    public static final int CALLBACK_FORMAT_V1 = 1;

    /**
     * callback(JSON.stringify({"key1":"value1","key2":"value2"}));
     */
    public static final int CALLBACK_FORMAT_OLD = 0;

    public static final int CALLBACK_FORMAT_CURRENT_DEFAULT = CALLBACK_FORMAT_OLD;

    /**
     * Each instance starts with the current default format; change it with setCallbackFormat
     * before building the script.
     */
    private @CallbackFormat int mCallbackFormat = CALLBACK_FORMAT_CURRENT_DEFAULT;

    private String mCallback;

    private Map<String, Object> mCallbackParam;

    /**
     * Cached script set by makeJavascript. toJavascript returns it in preference to rebuilding, so
     * changes made afterwards to the params or format only take effect after makeJavascript is
     * called again.
     */
    private String mJavascript;

    public String getCallback() {
        return mCallback;
    }

    public JsCallback(String callback) {
        mCallback = callback;
    }

    public @CallbackFormat int getCallbackFormat() {
        return mCallbackFormat;
    }

    public void setCallbackFormat(@CallbackFormat int callbackFormat) {
        mCallbackFormat = callbackFormat;
    }

    public void setCallbackError(int errorCode, String errMsg) {
        // Replaces any params set earlier; it does not merge with them.
        mCallbackParam = Protocol.callbackParamsOfInternalError(errorCode, errMsg);
    }

    public void setCallbackParam(String key, Object value) {
        setCallbackParam(Protocol.callbackParamsOf(key, value));
    }

    public void setCallbackParam(Map<String, Object> callbackParam) {
        mCallbackParam = callbackParam;
    }

    @Override
    public ValueCallback<String> valueCallback() {
        // callback cann't obtain return value.So we ignore it!
        return null;
    }

    @Override
    public JsCodeMaker makeJavascript() {
        // When JsUtils.isUndefinedOrNull rejects the callback name, an empty script is cached
        // instead.
        if (!JsUtils.isUndefinedOrNull(mCallback)) {
            mJavascript = onMakeJavascript(mCallback, mCallbackParam);
        } else {
            mJavascript = "";
        }
        return this;
    }

    @Override
    public String toJavascript() {
        // An unusable callback name gives an empty script even if a script is cached; next comes
        // the cache, and a fresh build only as a last resort.
        if (JsUtils.isUndefinedOrNull(mCallback)) {
            return "";
        }
        if (!JsUtils.isUndefinedOrNull(mJavascript)) {
            return mJavascript;
        }
        return onMakeJavascript(mCallback, mCallbackParam);
    }


    /**
     * apk to js
     */
    protected String onMakeJavascript(String callback, Map<String, Object> callbackParam) {
        final @CallbackFormat int callbackFormat = getCallbackFormat();
        // Any value other than CALLBACK_FORMAT_V1 falls through to the stringify form.
        if (callbackFormat == CALLBACK_FORMAT_V1) {
            return Protocol.generateCallbackJsFormatV1(callback, callbackParam);
        }else {
            return Protocol.generateCallbackJs(callback, callbackParam);
        }
    }

    /**
     * An empty key gives a callback with no arguments, as in callbackParamsOf.
     */
    public static JsCallback buildOnParamCallback(String callback, String key, Object value) {
        JsCallback jsCallback = new JsCallback(callback);
        jsCallback.setCallbackParam(key, value);
        return jsCallback;
    }

    /**
     * The errorCode and errorMsg are wrapped under "internalError", as in
     * callbackParamsOfInternalError.
     */
    public static JsCallback buildErrorCallback(String callback, int ercode, String errmsg) {
        Map<String, Object> callbackParam = Protocol.callbackParamsOfInternalError(ercode, errmsg);
        return buildCallback(callback, callbackParam);
    }

    public static JsCallback buildCallback(String callback, Map<String, Object> callbackParam) {
        JsCallback wrapperCallback = new JsCallback(callback);
        wrapperCallback.setCallbackParam(callbackParam);
        return wrapperCallback;
    }
}
