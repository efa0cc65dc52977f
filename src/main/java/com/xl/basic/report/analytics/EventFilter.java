package com.xl.basic.report.analytics;

/**
 * Decides whether an event is reported.
 */
public interface EventFilter {
    boolean accept(StatEvent event);
}
