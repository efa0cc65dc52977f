/*
 * Carries the result of an http request made for a page back to its js callback. Builder collects
 * success, status, response key and error message into a parameter map and sets format 1.
 * onMakeJavascript turns that map into a script. When the bridge's interface name is known, that
 * script also pulls the response body through the interface's readResultContent before calling the
 * callback.
 */
package com.xl.basic.web.webview.core;

import android.text.TextUtils;

import com.xl.basic.web.jsbridge.JsBaseBridge;
import com.xl.basic.web.jsbridge.JsCallback;
import com.xl.basic.web.jsbridge.JsStringer;
import com.xl.basic.web.jsbridge.JsUtils;

import java.util.HashMap;
import java.util.Map;

public class JsHttpRequestCallback extends JsCallback {
  /**
   * Name of the bridge's javascript interface object on window; when it is empty, the base
   * JsCallback script is used.
   */
  private String mNativeObjectName;

  public JsHttpRequestCallback(String callbackId) {
    super(callbackId);
  }

  public String getNativeObjectName() {
    return mNativeObjectName;
  }

  public void setNativeObjectName(String objectName) {
    mNativeObjectName = objectName;
  }

  @Override
  protected String onMakeJavascript(String callbackId, Map<String, Object> params) {
    if (TextUtils.isEmpty(mNativeObjectName)) {
      return super.onMakeJavascript(callbackId, params);
    } else {
      JsStringer jsStringer = new JsStringer();
      if (params != null && !params.isEmpty()) {
        // Everything is wrapped in a function that is called at once, so data stays local:
        // (function(){var data=<params>;...;cb(data);})();.
        jsStringer.append("(function(){var data=");
        jsStringer.appendObjectOfParams(params);
        jsStringer.append(";");
        // Every callback from createJsCallback has this key, even as an empty string, so its
        // script asks the interface for the body and overwrites the empty responseText.
        if (params.containsKey("responseKey")) {
          //download服务
          String responseKey = String.valueOf(params.get("responseKey"));
          jsStringer
            .append("data.responseText = window.")
            .append(getNativeObjectName())
            .append(".readResultContent('xlHttpRequestDownload','")
            .append(JsUtils.jsQuoteEscape(responseKey))
            .append("');");
        }
        // Format 1 passes the object itself, and any other format passes its JSON text.
        if (getCallbackFormat() == 1) {
          jsStringer.append(callbackId).append("(data);})();");
        } else {
          jsStringer.append(callbackId).append("(JSON.stringify(data));})();");
        }
      } else {
        // With no params the callback is called with no arguments, without the wrapper function or
        // a trailing semicolon.
        jsStringer.append(callbackId).append("()");
      }
      return jsStringer.toString();
    }
  }

  public static class Builder {
    private String       mCallback;
    private String       mResponseKey;
    private boolean      mSuccess;
    private int          mStatusCode;
    private String       mErrorMsg;
    private JsBaseBridge mJsBridge;

    public Builder() {
      // Defaults until set are failure and status -1.
      mSuccess = false;
      mStatusCode = -1;
    }

    public Builder setCallback(String mCallback) {
      this.mCallback = mCallback;
      return this;
    }

    public Builder setSuccess(boolean success) {
      mSuccess = success;
      return this;
    }

    public Builder setStatusCode(int statusCode) {
      mStatusCode = statusCode;
      return this;
    }

    public Builder setResponseKey(String mFileKey) {
      mResponseKey = mFileKey;
      return this;
    }

    public Builder setErrorMsg(String msg) {
      mErrorMsg = msg;
      return this;
    }

    public Builder setJsBridge(JsBaseBridge jsBridge) {
      this.mJsBridge = jsBridge;
      return this;
    }

    public JsHttpRequestCallback createJsCallback() {
      JsHttpRequestCallback callback = new JsHttpRequestCallback(mCallback);
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("isSuccess", mSuccess);
      // A null key becomes an empty string; responseText starts empty and is filled in by the
      // script's read.
      params.put("responseKey", (mResponseKey == null) ? "" : mResponseKey);
      params.put("responseText", "");
      params.put("status", mStatusCode);
      if (!TextUtils.isEmpty(mErrorMsg)) {
        params.put("errorMsg", mErrorMsg);
      }
      callback.setCallbackParam(params);
      // 1: the callback receives the data object itself
      callback.setCallbackFormat(1);
      // Without a bridge no interface name is set, and onMakeJavascript falls back to the base
      // JsCallback script.
      if (mJsBridge != null) {
        callback.setNativeObjectName(mJsBridge.getJavascriptInterfaceName());
      }
      return callback;
    }
  }
}
