/*
 * Hook that receives a JsAppBridge so an implementer can add its own JavaScript interfaces to it.
 */
package com.dallerel.android.core.games.webview.custom;

import com.xl.basic.web.webview.core.JsAppBridge;

public interface JsInterfaceRegister {
    void onRegisterJsInterface(JsAppBridge jsBridge);
}
