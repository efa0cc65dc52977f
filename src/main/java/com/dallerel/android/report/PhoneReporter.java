/*
 * Sends the device's advertising ID to a report endpoint on first launch, and again on later
 * launches until one send succeeds. tryReportGaid works on a pool thread and sets the persisted
 * "should_report_gaid" flag before sending; only the success listener clears it, so a failed or
 * missing response leaves it set. KibanaReportImpl moves the work to the report pool, appends the
 * common params, converts the StatEvent to a JSON body and POSTs it through the shared network
 * client. ReportUri resolves the relative report path against the configured product base URL.
 */
package com.dallerel.android.report;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dallerel.android.data.local.MmkvHelper;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike;
import com.xl.basic.network.thunderserver.request.AuthUri;
import com.xl.basic.report.analytics.CommonReportParams;
import com.xl.basic.report.analytics.HubbleEventBuilder;
import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.report.analytics.kibana.PackageOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户手机信息上报
 */
public class PhoneReporter {

    /**
     * Returns false and adds nothing when the ID lookup throws or yields null, and every exception
     * is swallowed. The lookup blocks, so callers run it off the main thread, as tryReportGaid
     * does.
     */
    private static boolean addGaid(Context context, StatEvent statEvent) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            // fail to get gaid
        }
        if (adInfo != null) {
            statEvent.add("gaid", adInfo.getId());
            return true;
        }

        return false;
    }

    /**
     * 首次启动或上次未上报成功时上报GAID
     */
    public static void tryReportGaid(final Context context) {
        XLThreadPool.execute(() -> {
            // The flag is set before sending, so a crash or failed request between here and the
            // success callback leaves it true and the next launch tries again.
            if (MmkvHelper.INSTANCE.isFirstLaunch() || shouldReportGaid()) {
                saveShouldReportGaid(true);
            } else {
                //不是第一次启动的，获取GAID之后不报
                return;
            }

            StatEvent statEvent = HubbleEventBuilder.build("teenpatti_gaid_configuration", "gaid_report");
            // Without an ID nothing is sent and the flag stays true, so the next call retries.
            if (addGaid(context, statEvent)) {
                statEvent.add("app_id", context.getPackageName());
            } else {
                return;
            }

            // Only success clears the flag; errors go to a null error listener and are dropped.
            new KibanaReportImpl().reportEventToKibana(statEvent,
                    response -> saveShouldReportGaid(false), null);
        });


    }

    private static boolean shouldReportGaid() {
        return MmkvHelper.INSTANCE.kv().getBoolean("should_report_gaid", false);
    }

    private static void saveShouldReportGaid(boolean value) {
        MmkvHelper.INSTANCE.kv().putBoolean("should_report_gaid", value);
    }


    /**
     * Paths that start with "/" get the product base URL prepended; any other value, null
     * included, is returned unchanged.
     */
    static class ReportUri extends AuthUri {

        private String mApi;

        ReportUri(String api) {
            super(api);
            mApi = api;
        }

        @Override
        public String toString() {
            if (mApi != null && mApi.startsWith("/")) {
                return PackageOptions.getProductApiKibanaUrl() + mApi;
            } else {
                return mApi;
            }
        }
    }

    private static class KibanaReportImpl {

        private static final String TAG = "KibanaReportImpl";

        // 上报接口
        private final static String API_REPORT = "/api/event_report/v1/app_store/event/pass_back";

        void reportEventToKibana(
                final StatEvent statEvent,
                final Response.Listener<JSONObject> listener,
                final Response.ErrorListener errorListener) {
            XLThreadPool.ForReport.execute(new Runnable() {
                @Override
                public void run() {
                    XLLog.v(TAG, "[OverseaKibanaReport] Passed: " + statEvent);

                    // 添加一些通用参数
                    CommonReportParams.getInstance().appendCommonParams(statEvent);

                    reportImpl(statEvent, listener, errorListener);
                }
            });
        }

        private void reportImpl(
                StatEvent statEvent,
                final Response.Listener<JSONObject> listener,
                final Response.ErrorListener errorListener) {

            JSONObject requestData = toReportData(statEvent);
            XLLog.v(TAG, "[OverseaKibanaReport] reportImpl: " + requestData);

            AuthJsonRequestLike request = new AuthJsonRequestLike(Request.Method.POST,
                    getApiReportUrl(), requestData.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            XLLog.v(TAG, "[OverseaKibanaReport] reportImpl onResponse: " + response);
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    XLLog.v(TAG, "[OverseaKibanaReport] reportImpl onErrorResponse: " + error);
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });

            request.putHeader("Network-Alias",
                    NetworkHelper.getCurrentNetworkAlias(XLApplicationBase.getApplicationContext()));

            request.setShouldCache(false);

            // A 10-second timeout with zero retries means one timeout goes straight to the error
            // listener, which leaves the GAID flag set.
            DefaultRetryPolicy strategy = new DefaultRetryPolicy(
                    10 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(strategy);
            ThunderNetworkClient.add(request);
        }

        /**
         * Builds the body with report_time as the current time in milliseconds, event_class 1,
         * event_name from the event ID, and attributes as a one-element array holding whatever the
         * extras map "attribute1" to. ext_data copies every extra under a lower-cased key, so
         * "App_ID" and "app_id" collapse into one entry; whichever the HashMap visits last wins.
         */
        private static JSONObject toReportData(StatEvent statEvent) {
            JSONObject result = new JSONObject();
            try {
                HashMap<String, String> params = statEvent.getExtraData();
                result.put("report_time", System.currentTimeMillis()); //report_time 设定为上报的时间
                result.put("event_class", 0x01); // event_class 设定为0x01 CustomEvent
                result.put("event_name", statEvent.mEventId); // event_name 设定为事件ID

                JSONArray attributes = new JSONArray();
                attributes.put(params.get("attribute1"));// attributes 设定为数组content
                result.put("attributes", attributes);

                JSONObject ext_data = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    ext_data.put(entry.getKey().toLowerCase(), entry.getValue());
                }
                result.put("ext_data", ext_data);
            } catch (JSONException e) {
                // On a JSONException the partly filled object is still returned and sent.
                e.printStackTrace();
            }
            return result;
        }

        private static ReportUri getApiReportUrl() {
            ReportUri uri = new ReportUri(API_REPORT);
            return uri;
        }
    }
}
