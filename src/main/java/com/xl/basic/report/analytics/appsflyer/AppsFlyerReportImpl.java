/*
 * AppsFlyer report component that configures the AppsFlyer SDK during init from the optional
 * "af_preinstall" channel extra. It feeds install conversion data into the shared common
 * parameters. Device id and referrer are read straight from the SDK.
 */
package com.xl.basic.report.analytics.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.report.analytics.ReportCommonParams;
import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;

import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerReportImpl extends ReportComponent {
    private static final String TAG = "report.AppsFlyerReportImpl";

    private static final boolean NO_USER_EVENT = true;

    /**
     * Shared common-parameter object; may be null, which the conversion listener checks before
     * forwarding data.
     */
    private ReportCommonParams mReportCommonParams;

    public AppsFlyerReportImpl(ReportCommonParams reportCommonParams) {
        mReportCommonParams = reportCommonParams;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        JSONObject afPreinstallParam = PackageOptions.getAppPackageInfo().getChannelExtra(
                "af_preinstall");
        // Stays false when the channel extra is absent.
        boolean debugLog = false;
        if (afPreinstallParam != null) {
            debugLog = afPreinstallParam.optBoolean("isDebugLog", false);
            // optString returns an empty string for missing keys, so absent fields read as empty
            // rather than null.
            String campaign = afPreinstallParam.optString("campaign");
            String site = afPreinstallParam.optString("siteId");
            String source = afPreinstallParam.optString("mediaSource");
            // Preinstall attribution is only set when a media source is configured; campaign and
            // site are optional.
            if (!TextUtils.isEmpty(source)) {
                XLLog.d(TAG, "setPreinstallAttribution: from config: " + afPreinstallParam);
                // An empty campaign or site is passed to the SDK as null; for example, campaign ""
                // with siteId "s1" gives (source, null, "s1").
                String currentCampaign = TextUtils.isEmpty(campaign) ? null : campaign;
                String currentSite = TextUtils.isEmpty(site) ? null : site;
                AppsFlyerLib.getInstance().setPreinstallAttribution(
                        source,
                        currentCampaign,
                        currentSite
                );
            }

            // A non-empty AF_STORE value is passed to setOutOfStore; an empty one leaves the SDK
            // untouched.
            String afStore = afPreinstallParam.optString("AF_STORE");
            if (!TextUtils.isEmpty(afStore)) {
                AppsFlyerLib.getInstance().setOutOfStore(afStore);
            }
        }

        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                XLLog.d(TAG, "onInstallConversionDataLoaded: " + conversionData);
                // Forwarded only when a common-parameter object was supplied to the constructor.
                if (mReportCommonParams != null) {
                    mReportCommonParams.onInstallConversionDataLoaded(conversionData);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                XLLog.d(TAG, "onInstallConversionFailure. s: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                XLLog.d(TAG, "onAppOpenAttribution: ");
                XLLog.d(TAG, "appsFlyerId: " + AppsFlyerLib.getInstance()
                        .getAppsFlyerUID(XLApplicationBase.getContext()));
            }

            @Override
            public void onAttributionFailure(String s) {
                XLLog.d(TAG, "onAttributionFailure. s: " + s);
            }
        };

        // Debug logging is configured before the SDK is initialized and tracking starts.
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
        // The key comes from the app custom options through PackageOptions.
        AppsFlyerLib.getInstance().init(PackageOptions.APPSFLYER_KEY,
                listener, context);
        AppsFlyerLib.getInstance().startTracking(XLApplicationBase.getApplication());

        XLLog.i(TAG, "AppsFlyer referrer: " + getReferrer(context) + " isDebugLog: " + debugLog);
    }

    @Override
    protected void reportEvent(StatEvent event) {
        // The base step runs before the null check, so it also receives null events.
        super.reportEvent(event);
        if (event == null)
            return;

        if (NO_USER_EVENT || TextUtils.isEmpty(event.mEventId)) {

        } else {

        }
    }

    public static String getDeviceId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getReferrer(Context context) {
        return AppsFlyerProperties.getInstance().getReferrer(context);
    }
}
