package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

/**
 * just Client to Web
 */

public interface JsExecutable {
    /**
     * Script text to run, with an optional listener for the value it returns. A null listener
     * means the result is not read.
     */
    String toJavascript();
    ValueCallback<String> valueCallback();
}
