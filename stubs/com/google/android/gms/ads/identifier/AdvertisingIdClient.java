// Stand-in for Play services' AdvertisingIdClient. The advertising id comes from Google Play
// services, which are not here; this one gives an id made once per install (a random UUID, kept in
// the app's own preferences), as the advertising id is a random id per device. Nothing is sent.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * This runs on any thread, while Play services throws when called on the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertising_id", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
