/*
 * Represents a call to a named page function with arguments and an optional value callback for the
 * result. JsStringer.appendFunctionCall writes the text. Its hasReturn flag is set when a value
 * callback exists. makeJavascript caches the text; toJavascript returns the cache when present and
 * otherwise builds fresh text; clearJavascript resets the cache.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * js function, like:<br>
 *
 * <pre>
 * functionA()<br>
 * functionA(1, "hello")<br>
 * functionA({"a": "a"})<br>
 * </pre>
 */

public class JsFunction extends JsCodeMaker {

    private String mFunc;
    /**
     * Null means no arguments were set. JsBridgeCallback sets an empty list instead for a call
     * with no arguments.
     */
    private List<Object> mArgs = null;
    private String mJavascript;
    private ValueCallback<String> mValueCallback;

    public boolean isUndefinedOrNull() {
        return JsUtils.isUndefinedOrNull(mFunc);
    }

    public String getFunc() {
        return mFunc;
    }

    public JsFunction(String func) {
        mFunc = func;
    }

    @Override
    public JsCodeMaker makeJavascript() {
        if (!JsUtils.isUndefinedOrNull(mFunc)) {
            // When JsUtils.isUndefinedOrNull rejects the function name, an empty script is cached.
            mJavascript = onMakeJavascript(mFunc, getArgs(), valueCallback() != null);
        } else {
            mJavascript = "";
        }
        return this;
    }

    @Override
    public String toJavascript() {
        if (isUndefinedOrNull()) {
            return "";
        }
        // A cached text wins over later changes to the arguments or value callback, until
        // clearJavascript or makeJavascript is called.
        if (!JsUtils.isUndefinedOrNull(mJavascript)) {
            return mJavascript;
        }
        return onMakeJavascript(mFunc, getArgs(), valueCallback() != null);
    }

    public void clearJavascript() {
        mJavascript = "";
    }

    @Override
    public ValueCallback<String> valueCallback() {
        return mValueCallback;
    }

    public List<Object> getArgs() {
        return mArgs;
    }

    public void setArgs(List<Object> args) {
        mArgs = args;
    }

    public void setValueCallback(ValueCallback<String> valueCallback) {
        mValueCallback = valueCallback;
    }

    /**
     * Subclasses can override this to change the text while keeping the caching in makeJavascript
     * and toJavascript.
     */
    protected String onMakeJavascript(String func, Collection<Object> args, boolean hasReturn) {
        JsStringer sb = new JsStringer();
        JsStringer.appendFunctionCall(sb, func, args, hasReturn);
        return sb.toString();
    }

    public static class Builder {
        private String mFunc;
        private List<Object> mArgs;
        private ValueCallback<String> mValueCallback;

        public Builder func(String func) {
            mFunc = func;
            return this;
        }

        public Builder returnValueCallback(ValueCallback<String> valueCallback) {
            mValueCallback = valueCallback;
            return this;
        }

        public Builder args(Object... params) {
            // Arrays.asList returns a fixed-size list backed by the varargs array, so setArgs
            // receives a list that cannot grow; args() with no values gives an empty list.
            mArgs = Arrays.asList(params);
            return this;
        }

        public JsFunction build() {
            // Fields that were never set stay null in the built function.
            JsFunction jsFunction = new JsFunction(mFunc);
            jsFunction.setValueCallback(mValueCallback);
            jsFunction.setArgs(mArgs);
            return jsFunction;
        }
    }
}
