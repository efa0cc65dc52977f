/*
 * Abstracts the web view a js bridge drives: its page url, url loading, script evaluation and
 * hosted view.
 */
package com.xl.basic.web.jsbridge;

import android.view.View;
import android.webkit.ValueCallback;

public interface JsWebView {
  String getUrl();

  void loadUrl(String url);

  void evaluateJavascript(String javascript, final ValueCallback<String> callback);

  View getView();
}
