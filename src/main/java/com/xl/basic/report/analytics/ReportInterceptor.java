package com.xl.basic.report.analytics;

/**
 * Drops an event before it reaches any component by returning true.
 */
public interface ReportInterceptor {
    /**
     * Return false to let the event go on to the components.
     */
    boolean shouldIntercept(StatEvent event);
}
