/*
 * Wiring layer that owns the lazily created ThunderAnalytics singleton and registers the default
 * Kibana, Hubble and AppsFlyer components. It also handles device ids, caught crashes and
 * forwarding events to Google and Facebook.
 */
package com.xl.basic.report.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.xl.basic.coreutils.android.Preferences;
import com.xl.basic.report.analytics.appsflyer.AppsFlyerReportImpl;
import com.xl.basic.report.analytics.facebook.FacebookReportImpl;
import com.xl.basic.report.analytics.google.GoogleReportImpl;
import com.xl.basic.report.analytics.hubble.HubbleReportImpl;
import com.xl.basic.report.analytics.kibana.OverseaKibanaReport;
import com.xl.basic.report.crash.ThunderCrash;

class ThunderReportImpl {
    public static void onPrepareInit() {
        ThunderReport.analytics().registerKibanaReportComponents(OverseaKibanaReport.getInstance());
        ThunderReport.analytics().registerReportComponents(new HubbleReportImpl());
        // These calls only take effect while the analytics instance is uninitialized, because
        // registration is ignored after init.
        ThunderReport.analytics().registerReportComponents(new AppsFlyerReportImpl(ThunderReport.analytics().getReportCommonParams()));
    }

    public static String getHubbleDeviceId(Context context) {
        String cuid = HubbleReportImpl.getHubbleDeviceId(context);
        if (isValidDeviceId(cuid)) {
            // A valid id is cached so that a later invalid read can fall back to it.
            Preferences.getBasicPreferences(context)
                    .putString("HUBBLE_DEVICE_ID", cuid);
        } else {
            // Falls back to the cached id; with nothing cached, the invalid value itself is
            // returned.
            cuid = Preferences.getBasicPreferences(context)
                    .getString("HUBBLE_DEVICE_ID", cuid);
        }
        return cuid;
    }

    public static boolean isValidDeviceId(String cuid) {
        return !TextUtils.isEmpty(cuid) && !"00000000000000000000000000000000".equals(cuid);
    }

    /**
     * crash only
     */
    public static void postCatchedException(Throwable ex) {
        try {
            ThunderCrash.postCatchedException(ex);
        } catch (Throwable th) {

        }
    }

    static ThunderAnalytics analytics() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        /**
         * Holder class: the instance is created on the first analytics() call, and JVM class
         * initialization makes that creation happen once across threads.
         */
        static ThunderAnalytics sInstance = new ThunderAnalytics(ReportComponentsImpl.getInstance());
    }

    public static void reportEventToThirdPlatform(StatEvent event) {
        GoogleReportImpl.getInstance().reportEvent(event);
        FacebookReportImpl.getInstance().reportEvent(event);
    }
}
