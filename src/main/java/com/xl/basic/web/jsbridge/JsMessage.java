/*
 * Carries one call from the page to native code: a method name, its raw JSON parameter text and an
 * optional callback id, and it can travel through a Parcel. The parsed parameter object is filled
 * only by parseParamsObject, so getParamsObject returns null until that runs.
 */
package com.xl.basic.web.jsbridge;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsMessage implements android.os.Parcelable{

    public String name;
    public String params;
    public String callback;
    /**
     * Not written to the Parcel, so a message rebuilt by CREATOR has it null until
     * parseParamsObject is called again.
     */
    private JSONObject paramsObject;

    public JsMessage(String name, String params, String callback) {
        this.name = name;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (name, callback, params); changing
     * one order without the other swaps the values.
     */
    protected JsMessage(Parcel in) {
        name = in.readString();
        callback = in.readString();
        params = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(callback);
        dest.writeString(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<JsMessage> CREATOR = new Parcelable.Creator<JsMessage>() {
        @Override
        public JsMessage createFromParcel(Parcel in) {
            return new JsMessage(in);
        }

        @Override
        public JsMessage[] newArray(int size) {
            return new JsMessage[size];
        }
    };

    public JSONObject getParamsObject() {
        return paramsObject;
    }

    public void parseParamsObject() throws JSONException {
        // Parameter text rejected by JsUtils.isUndefinedOrNull leaves no object. Invalid JSON
        // makes the JSONObject constructor throw before the assignment, so the previous value
        // stays.
        if (JsUtils.isUndefinedOrNull(params)) {
            paramsObject = null;
        } else {
            paramsObject = new JSONObject(this.params);
        }
    }

    @Override
    public String toString() {
        return "JsMessage{" +
                "name='" + name + '\'' +
                ", params='" + params + '\'' +
                ", callback='" + callback + '\'' +
                '}';
    }
}
