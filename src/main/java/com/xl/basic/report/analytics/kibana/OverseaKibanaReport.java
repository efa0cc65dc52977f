/*
 * Sends every reported analytics event to a remote event-report endpoint on top of the base
 * ReportComponent handling. reportEvent runs the base handling first and then passes the event to
 * the shared Impl singleton. On the report thread pool, Impl checks the event against an optional
 * EventFilter, turns it into JSON and posts it as an authenticated request through
 * ThunderNetworkClient. ReportUri builds the endpoint address from the configured base URL and a
 * fixed path. The filter lives on the Impl singleton, so all callers share it.
 */
package com.xl.basic.report.analytics.kibana;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike;
import com.xl.basic.network.thunderserver.request.AuthUri;
import com.xl.basic.report.analytics.EventFilter;
import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverseaKibanaReport extends ReportComponent {

    static final String TAG = "OverseaKibanaReport";

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, which happens on
     * the first call here.
     */
    public static OverseaKibanaReport getInstance() {
        return InstanceHolder.sInstance;
    }


    /**
     * set customized event filter
     * @param ff custom filter
     */
    public void setEventFilter(EventFilter ff) {
        // The filter is read inside the pool task, not when the event is submitted, so it also
        // applies to events that are already queued but have not run yet.
        Impl.sImpl.setEventFilter(ff);
    }

    @Override
    protected void checkInit() {
        // currently no need to check init
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    public void reportEvent(final StatEvent statEvent) {
        super.reportEvent(statEvent);
        // The upload runs asynchronously, so this returns before the event is filtered or sent.
        Impl.sImpl.reportEventToKibana(statEvent);
    }

    @Override
    protected void onResume(final Context context) {
        super.onResume(context);
    }

    @Override
    protected void onPause(final Context context) {
        super.onPause(context);
    }

    @Override
    protected void setSpecialCommonParams(HashMap<String, String> commonParams) {
        super.setSpecialCommonParams(commonParams);
    }

    @Override
    protected void flush() {
        super.flush();
    }

    static class InstanceHolder {

        final static OverseaKibanaReport sInstance = new OverseaKibanaReport();
    }

    static class Impl {

        /**
         * Single shared instance; every OverseaKibanaReport call goes through it, including the
         * filter it holds.
         */
        static Impl sImpl = new Impl();

        private EventFilter mEventFilter;

        void setEventFilter(EventFilter ff) {
            mEventFilter = ff;
        }

        /**
         * A null event is always rejected; with no filter set, every non-null event is accepted.
         */
        boolean acceptEvent(StatEvent ev) {
            if (ev == null) {
                return false;
            }
            if (mEventFilter == null) {
                return true;
            }
            return mEventFilter.accept(ev);
        }

        void reportEventToKibana(final StatEvent statEvent) {

            // Filtering, JSON building and the network call all run on the report pool, so the
            // caller's thread never waits for them.
            XLThreadPool.ForReport.execute(new Runnable() {
                @Override
                public void run() {
                    if (!acceptEvent(statEvent)) {
                        XLLog.v(TAG, "[OverseaKibanaReport] Refused: " + statEvent);
                        return;
                    } else {
                        XLLog.v(TAG, "[OverseaKibanaReport] Passed: " + statEvent);
                    }
                    reportImpl(statEvent);
                }
            });

        }

        /**
         * The response and error listeners only log, so a failed upload is dropped and never
         * queued again.
         */
        private void reportImpl(StatEvent statEvent) {
            JSONObject innerContent = toReportData(statEvent);
            XLLog.v(TAG, "[OverseaKibanaReport] reportImpl: " + innerContent);
            AuthJsonRequestLike likeReq = new AuthJsonRequestLike(Request.Method.POST,
                    getApiReportUrl(), innerContent.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    XLLog.v(TAG, "[OverseaKibanaReport] reportImpl onResponse: " + jsonObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    XLLog.v(TAG, "[OverseaKibanaReport] reportImpl onErrorResponse: " + volleyError);
                }
            });

            // Sends the current network alias, taken from the application context, as a request
            // header.
            likeReq.putHeader("Network-Alias", NetworkHelper.getCurrentNetworkAlias(
                    XLApplicationBase.getApplicationContext()));

            likeReq.setShouldCache(false);
            // Ten-second timeout and zero retries: the request is sent once, and a timeout ends
            // the attempt.
            likeReq.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            ThunderNetworkClient.add(likeReq);
        }


        /**
         * Creates a new ReportUri on each call; its toString supplies the full address.
         */
        private static ReportUri getApiReportUrl() {
            return new ReportUri(API_REPORT);
        }

        private static final String API_REPORT
                = "/api/event_report/v1/vidhunter/event/report";

        /**
         * Example: event id "play" with extras {"attribute1":"a","Count":"3"} gives event_name
         * "play", attributes ["a"] and ext_data {"attribute1":"a","count":"3"}.
         */
        private static JSONObject toReportData(StatEvent statEvent) {
            JSONObject jo = new JSONObject();
            try {
                HashMap<String, String> extraDataMap = statEvent.getExtraData();

                // This is the time the pool thread builds the payload, not the time the event was
                // raised.
                jo.put("report_time", System.currentTimeMillis());
                jo.put("event_class", 1);
                jo.put("event_name", statEvent.mEventId);

                JSONArray jarr = new JSONArray();
                // The lookup is case-sensitive: an extra keyed "Attribute1" does not match here,
                // although it still appears lowercased in ext_data.
                String attribute1 = extraDataMap.get("attribute1");
                jarr.put(attribute1);
                jo.put("attributes", jarr);

                JSONObject extData = new JSONObject();
                Iterator<Map.Entry<String, String>> it = extraDataMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Keys that differ only in case collapse to one entry; the entry iterated last
                    // wins, and HashMap gives no fixed order.
                    String lowercase = entry.getKey().toLowerCase();
                    extData.put(lowercase, entry.getValue());
                }
                jo.put("ext_data", extData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }
    }

    /**
     * A relative path that starts with "/" gets the configured base URL in front of it; any other
     * value, including null, is returned unchanged.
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
            }
            return mApi;
        }
    }
}
