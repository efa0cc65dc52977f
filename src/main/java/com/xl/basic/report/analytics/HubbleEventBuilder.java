package com.xl.basic.report.analytics;

/**
 * Builds an event with its id and the "attribute1" entry that Kibana reads as the event's
 * attribute and that KibanaEventFilter decides on.
 */
public class HubbleEventBuilder {
    public static StatEvent build(String eventId, String attribute1) {
        return new StatEvent(eventId).add("attribute1", attribute1);
    }
}
