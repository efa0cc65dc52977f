// Stand-in for the Hubble analytics agent (com.xunlei.analytics), which no registry here serves and
// whose only work is sending events to its vendor's servers. It sends nothing; events are written
// to the log when debug mode is on. getHubbleDeviceId gives a device id made once per install (32
// hex digits, kept in the app's own preferences), as the app's device-id code expects.
package com.xunlei.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xunlei.analytics.config.AnalyticsReportConfigurationBuilder;

import java.util.Map;
import java.util.UUID;

public final class HubbleAgent {

    private static final String TAG = "HubbleAgent";
    private static volatile boolean sDebugMode;

    private HubbleAgent() {
    }

    public static void init(Context context, String appId, String secretKey, String channelId,
                            int accountAppId, String accountAppKey) {
    }

    public static void setReportConfiguration(AnalyticsReportConfigurationBuilder.Configuration configuration) {
    }

    public static void setServerDomain(String domain) {
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void setSpecialCommonParams(Map<String, String> commonParams) {
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, String> extraData) {
        if (sDebugMode) {
            Log.d(TAG, "event " + eventId + " " + extraData);
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized String getHubbleDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hubble_agent_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
