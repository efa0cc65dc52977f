/*
 * Routes every CallbackFunction overload into the two CallbackReceiver methods, so a subclass only
 * implements onComplete and onProgress. Strings are parsed as JSON and maps are wrapped in a
 * JSONObject. A null argument becomes an empty object, except for invoke.
 */
package com.dallerel.android.core.games.protocol;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallbackFunctionWrap implements  CallbackFunction, CallbackReceiver {
    @Override
    public void invoke() {
        // Unlike the complete overloads, invoke passes null, so onComplete implementations must
        // accept a null result.
        this.onComplete(null);
    }

    @Override
    public void complete(String result) {
        if (result != null) {
            try {
                complete(new JSONObject(result));
            } catch (JSONException e) {
                // A string that is not valid JSON is logged, and onComplete still receives an
                // empty object for it.
                e.printStackTrace();
                complete(new JSONObject());
            }
        } else {
            // A null string is reported as an empty JSON object rather than null.
            complete(new JSONObject());
        }
    }

    @Override
    public void complete(JSONObject result) {
        this.onComplete(result);
    }

    @Override
    public void complete(Map<String, Object> result) {
        if (result != null) {
            // new JSONObject(Map) builds the object from the map's entries.
            complete(new JSONObject(result));
        } else {
            complete(new JSONObject());
        }
    }

    @Override
    public void progress(String percent) {
        if (percent != null) {
            try {
                progress(new JSONObject(percent));
            } catch (JSONException e) {
                // A string that does not parse never reaches onProgress.
                e.printStackTrace();
            }
        } else {
            // A null progress string is reported as an empty JSON object.
            progress(new JSONObject());
        }
    }

    @Override
    public void progress(JSONObject percent) {
        this.onProgress(percent);
    }

    @Override
    public void progress(Map<String, Object> result) {
        if (result != null) {
            progress(new JSONObject(result));
        } else {
            progress(new JSONObject());
        }
    }
}
