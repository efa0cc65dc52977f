/*
 * Callback contract that reports completion and progress, each as a string, a JSON object or a
 * map, plus a no-argument invoke.
 */
package com.dallerel.android.core.games.protocol;

import java.util.Map;

import org.json.JSONObject;

public interface CallbackFunction {
    void invoke();

    void complete(String result);
    void complete(JSONObject result);
    void complete(Map<String, Object> result);

    void progress(String percent);
    void progress(JSONObject percent);
    void progress(Map<String, Object> result);
}
