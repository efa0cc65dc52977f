package com.dallerel.android.core.webview;

import wendu.dsbridge.DSBrdigeLikeImpl;

/**
 * The object a game WebView gets as "_dsbridge" for its CustomDSBridge: the page's entry into the
 * JS API objects added to that bridge.
 */
public class InnerJavascriptInterface extends DSBrdigeLikeImpl.InnerJavascriptInterface {

    /**
     * The page reaches the JS API objects added to this bridge.
     */
    public InnerJavascriptInterface(CustomDSBridge bridge) {
        super(bridge);
    }
}
