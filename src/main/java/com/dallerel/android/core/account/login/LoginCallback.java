/*
 * Receives the JSON response of a login attempt, one method per outcome.
 */
package com.dallerel.android.core.account.login;

import org.json.JSONObject;

public interface LoginCallback {
    void onLoginSuccess(JSONObject resp);

    void onLoginFailure(JSONObject resp);
}
