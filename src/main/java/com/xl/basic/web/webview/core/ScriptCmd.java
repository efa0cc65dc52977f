/*
 * Holds a script string together with the ValueCallback that receives its String result; the
 * constructor sets both public fields.
 */
package com.xl.basic.web.webview.core;

import android.webkit.ValueCallback;

public class ScriptCmd {

    public String mScript;
    public ValueCallback<String> mResultCallback;

    public ScriptCmd(String script, ValueCallback<String> callback) {
        mScript = script;
        mResultCallback = callback;
    }
}
