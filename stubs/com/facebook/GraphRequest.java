// Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph API cannot be reached here). A
// "me" request answers on the main thread from what the stand-in knows of the logged-in user: of
// the requested "fields", only "id" (the access token's user id); the object is null when there is
// no access token. Profile fields kept by Facebook (name, email, picture) are not known here.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (mAccessToken != null) {
                me = new JSONObject();
                String fields = mParameters.getString("fields", "id");
                for (String field : fields.split(",")) {
                    if ("id".equals(field.trim())) {
                        try {
                            me.put("id", mAccessToken.getUserId());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            if (mCallback != null) {
                // This response carries no error or JSON, unlike the SDK's, so a failure shows
                // only as a null object.
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
