package com.xl.basic.report.analytics;

import java.util.Map;

/**
 * A module of the app that takes part in reporting: it hears when reporting is initialised, adds
 * its common params to events, and receives the install conversion data.
 */
public interface ReportModule {
    void onReportInit();

    /**
     * Params go in through StatEvent.add, so a key already on the event gets replaced.
     */
    void onReportEventAppendParams(StatEvent statEvent);

    void onInstallConversionDataLoaded(Map<String, Object> map);
}
