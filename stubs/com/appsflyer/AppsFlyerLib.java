// Stand-in for AppsFlyer's AppsFlyerLib (SDK 5.x members, as the app calls them), whose only work
// is tracking installs with AppsFlyer's servers, which these machines cannot reach: it tracks and
// sends nothing. getAppsFlyerUID gives an id made once per install ("<time>-<random>", kept in the
// app's own preferences), as the SDK makes one per install.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
    }

    public void setOutOfStore(String store) {
    }

    public void setDebugLog(boolean debug) {
    }

    /**
     * The dev key and listener are dropped, so no conversion data ever arrives, unlike the SDK.
     */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
    }

    public void startTracking(Application application) {
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
