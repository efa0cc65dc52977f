/*
 * Receives results as JSON objects and defines integer codes for action states: success, error,
 * start, percent and cancel.
 */
package com.dallerel.android.core.games.protocol;

import org.json.JSONObject;

public interface CallbackReceiver {
    int ACTION_PROCESS_SUCCESS = 0;
    int ACTION_PROCESS_ERROR = 1;
    int ACTION_PROCESS_START = 2;
    int ACTION_PROCESS_PERCENT = 3;
    int ACTION_PROCESS_CANCEL = 4;

    void onComplete(JSONObject result);

    void onProgress(JSONObject percent);
}
