/*
 * Wraps a synchronous call from the page. The jsSyncCall: prefix is removed from the name, there
 * is no callback id, and the JSON parameters are parsed at once. The handler that takes the
 * message stores its answer with setResult, and the caller reads it back through getResult.
 */
package com.xl.basic.web.jsbridge;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsSyncMessage {
    public static final String jsSyncCall = "jsSyncCall:";

    private JsMessage jsMessage;

    private Object result;

    public JsSyncMessage(String name, String params) {
        // parseMethodName turns jsSyncCall:getInfo into getInfo; names without the prefix, and
        // null, pass through unchanged.
        jsMessage = new JsMessage(parseMethodName(name), params, null);
        try {
            // A parse failure is printed and leaves getParamsObject returning null.
            jsMessage.parseParamsObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String parseMethodName(String jsSyncName) {
        if (jsSyncName != null && jsSyncName.startsWith(jsSyncCall)) {
            return jsSyncName.substring(jsSyncCall.length());
        }
        return jsSyncName;
    }

    public static boolean isJsSyncMethodName(String jsSyncName) {
        if (jsSyncName != null && jsSyncName.startsWith(jsSyncCall)) {
            return true;
        }
        return false;
    }

    public JsMessage getMessage() {
        return jsMessage;
    }

    public String getName() {
        return jsMessage.name;
    }

    public String getCallback() {
        return jsMessage.callback;
    }

    public JSONObject getParamsObject() {
        return getMessage().getParamsObject();
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setResult(CharSequence result) {
        this.result = result;
    }

    public void setResult(Map<String,Object> result) {
        // A map is converted to a JSONObject and null stays null. The overload is chosen by the
        // argument's static type, so a map typed as Object is stored unconverted.
        this.result = result == null ? null : new JSONObject(result);
    }

}
