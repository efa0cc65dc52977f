// Stand-in for AppsFlyer's AppsFlyerProperties (SDK 5.x; AppsFlyer's servers cannot be reached
// here). The SDK's install referrer is what it was told about the install; the stand-in is told
// nothing, so there is none (null).
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {

    private static final AppsFlyerProperties sInstance = new AppsFlyerProperties();

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return sInstance;
    }

    public String getReferrer(Context context) {
        return null;
    }
}
