/*
 * Sends analytics events to Firebase Analytics, attaching a common parameter set to every event.
 * The only instance comes from InstanceHolder, and its constructor runs init, which creates
 * mCommonParams. For each event, reportEvent builds a new Bundle from the event's extra data,
 * trimming it through addMap2BundleLimit when the map reaches MAX_LIMIT_COUNT entries, adds the
 * common parameters on top, and logs it under the event id. setSpecialCommonParams feeds new
 * values into the shared Bundle.
 */
package com.xl.basic.report.analytics.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GoogleReportImpl extends ReportComponent {

    static class InstanceHolder {
        static final GoogleReportImpl sInstance = new GoogleReportImpl();
    }

    /**
     * Entry count at which trimming starts: maps with fewer entries are copied unchanged, maps
     * with this many or more lose the keys in sDiscardedKeys and entries with empty values.
     */
    private static final int MAX_LIMIT_COUNT = 25;
    private static Set<String> sDiscardedKeys = new HashSet<>();
    /**
     * Built in init and merged into each event; setSpecialCommonParams only adds or replaces keys,
     * so earlier values stay until the same key is set again.
     */
    private Bundle mCommonParams = null;

    static {
        sDiscardedKeys.addAll(
                Arrays.asList(
                        "first_launch_time",
                        "local_report_time",
                        "sub_channel",
                        "sharepage_from",
                        "adult_content",
                        "country_code",
                        "phone_brand"));
    }

    private GoogleReportImpl() {
        this.init(XLApplicationBase.getContext());
    }

    public static GoogleReportImpl getInstance() {
        return InstanceHolder.sInstance;
    }

    private static FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(XLApplicationBase.getContext());
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The FirebaseAnalytics instance is fetched here but not kept; reportEvent fetches it
        // again for each event.
        getFirebaseAnalytics();
        this.mCommonParams = new Bundle();
    }

    @Override
    public synchronized void reportEvent(StatEvent event) {
        super.reportEvent(event);

        // A null event or one with an empty id stops here, after the base class has already been
        // called.
        if (event == null || TextUtils.isEmpty(event.mEventId)) {
            return;
        }

        Bundle params = new Bundle();
        // Common parameters are added after the extra data, so when both hold the same key the
        // common value is the one that is logged.
        addMap2BundleLimit(params, event.getExtraData());
        // 公共参数
        params.putAll(mCommonParams);

        getFirebaseAnalytics().logEvent(event.mEventId, params);
    }

    @Override
    protected void setSpecialCommonParams(HashMap<String, String> map) {
        super.setSpecialCommonParams(map);
        addMap2Bundle(mCommonParams, map);
    }

    private void addMap2Bundle(Bundle bundle, Map<String, String> map) {
        if (map == null) {
            return;
        }

        for (Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    private void addMap2BundleLimit(Bundle bundle, Map<String, String> map) {
        if (map == null) {
            return;
        }

        Set<Entry<String, String>> set = map.entrySet();
        // Worked case: 10 entries are all copied even if some are empty or listed in
        // sDiscardedKeys, whereas 30 entries go through the filtering loop below.
        if (set.size() < MAX_LIMIT_COUNT) {
            for (Entry<String, String> entry : set) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        } else {
            for (Entry<String, String> entry : set) {
                if (!sDiscardedKeys.contains(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
