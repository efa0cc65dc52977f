/*
 * Calls that JsBridgeInterface forwards from page script to the bridge that owns it.
 */
package com.xl.basic.web.jsbridge;

/**
 * JsBridgeInterface call these methods.
 */

interface JsBridgeReceiver {
    void dispatchJsMessage(String name, String params, String callback);
    String readResultContent(String command, String params);
    boolean isMessageSupported(String command);
}
