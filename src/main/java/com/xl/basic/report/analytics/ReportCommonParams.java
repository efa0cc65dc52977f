package com.xl.basic.report.analytics;

import java.util.Map;

/**
 * Source of the common params added to events, fed with the install conversion data.
 */
public interface ReportCommonParams {
    void appendCommonParams(StatEvent event);

    void onInstallConversionDataLoaded(Map<String, Object> conversionData);
}
