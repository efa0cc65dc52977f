package com.dallerel.android.report;

import com.dallerel.android.core.report.TeenpattiReport;
import com.xl.basic.report.analytics.StatEvent;

/**
 * The app's report entry: events go through TeenpattiReport, which adds the common data.
 */
public class CommonReporter {

    public static void doReportToAll(StatEvent statEvent) {
        TeenpattiReport.doReportToAll(statEvent);
    }

    /**
     * type: 0 all, 1 Hubble, 2 Kibana.
     */
    public static void doReport(StatEvent statEvent, int type) {
        // type is passed through unchanged to TeenpattiReport.
        TeenpattiReport.doReport(statEvent, type);
    }
}
