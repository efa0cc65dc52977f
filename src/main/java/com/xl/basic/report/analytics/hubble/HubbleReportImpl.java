/*
 * Passes analytics calls through to HubbleAgent after calling the base class for each one. init
 * sets up the agent with the app, secret and account values from PackageOptions, then applies the
 * upload configuration, server domain and debug flag. reportEvent, onResume, onPause and
 * setSpecialCommonParams each call the base class first and then the matching HubbleAgent method,
 * so init must run before the agent receives any event.
 */
package com.xl.basic.report.analytics.hubble;

import android.content.Context;
import android.text.TextUtils;

import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;
import com.xunlei.analytics.HubbleAgent;
import com.xunlei.analytics.config.AnalyticsReportConfigurationBuilder;

import java.util.HashMap;

public class HubbleReportImpl extends ReportComponent {
    /**
     * 60 * 1000 = 60,000 ms between checks for pending reports.
     */
    private static final int DEFAULT_REPORT_CHECK_INTERVAL = 60 * 1000;  // 1分钟
    /**
     * 15 days in milliseconds: 15 * 24 * 60 * 60 * 1000 = 1,296,000,000, which still fits in an
     * int.
     */
    private static final int DEFAULT_DELETE_EXPIRATION_DAY_TIME = 15 * 24 * 60 * 60 * 1000;

    public void init(Context context) {
        super.init(context);
        String channelId = PackageOptions.getChannelId();
        HubbleAgent.init(context, PackageOptions.HUBBLE_APP_ID, PackageOptions.HUBBLE_SECRET_KEY, channelId,
                PackageOptions.XL_ACCOUNT_APP_ID, PackageOptions.XL_ACCOUNT_APP_KEY);

        // Upload batches of 5 events with 3 retries, and upload over any network, not only Wi-Fi.
        HubbleAgent.setReportConfiguration(new AnalyticsReportConfigurationBuilder()
                .reportCheckInterval(DEFAULT_REPORT_CHECK_INTERVAL)
                .batchUploadCount(5)
                .reportRetryCount(3)
                .deleteExpirationDayTime(DEFAULT_DELETE_EXPIRATION_DAY_TIME)
                .uploadInWifiOnly(false)
                .build());

        HubbleAgent.setServerDomain(PackageOptions.HUBBLE_DOMAIN);
        HubbleAgent.setDebugMode(false);
    }

    public void reportEvent(StatEvent event) {
        super.reportEvent(event);
        if (event == null || TextUtils.isEmpty(event.mEventId)) {
            return;
        }

        // Events with extra data send that map with the id; otherwise only the id is sent.
        if (event.hasExtraData()) {
            HubbleAgent.onEvent(event.mEventId, event.getExtraData());
        } else {
            HubbleAgent.onEvent(event.mEventId);
        }
    }

    public void onResume(Context context) {
        super.onResume(context);
        HubbleAgent.onResume(context);
    }

    public void onPause(Context context) {
        super.onPause(context);
        HubbleAgent.onPause(context);
    }

    public void setSpecialCommonParams(HashMap<String, String> commonParams) {
        super.setSpecialCommonParams(commonParams);
        HubbleAgent.setSpecialCommonParams(commonParams);
    }

    public static String getHubbleDeviceId(Context context) {
        return HubbleAgent.getHubbleDeviceId(context);
    }
}
