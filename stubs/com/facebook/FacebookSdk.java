// Stand-in for the Facebook SDK's FacebookSdk. The real SDK's only work here is talking to
// Facebook's servers, which these machines cannot reach; this one keeps the application id the app
// sets, which the stand-in LoginManager puts into the login it completes.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String sApplicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static void sdkInitialize(Context context) {
    }

    /** The id given to setApplicationId (read by the stand-in LoginManager). */
    public static String getApplicationId() {
        return sApplicationId;
    }
}
