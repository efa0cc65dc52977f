package com.xl.basic.report.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * The report components ThunderAnalytics drives: the ordinary components (Hubble path), the
 * Kibana component, and the report modules that add common params.
 */
public interface ComponentsManager {
    void add(ReportComponent component);

    void setKibanaReportComponent(ReportComponent component);

    void registerReportModule(ReportModule module);

    ReportCommonParams getReportCommonParams();

    /**
     * Called before init, while components may still be registered.
     */
    void onPrepareInit();

    void init(Context context);

    /**
     * Called once the components are initialised.
     */
    void onReportInit();

    void reportEvent(StatEvent event);

    void reportEventToKibana(StatEvent event);

    void onResume(Context context);

    void onPause(Context context);

    void flush();

    void setSpecialCommonParams(HashMap<String, String> commonParams);
}
