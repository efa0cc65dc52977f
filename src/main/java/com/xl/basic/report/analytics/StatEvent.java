package com.xl.basic.report.analytics;

import java.util.HashMap;

/**
 * One report event: an event id and its extra data as string pairs. Numbers are kept as their
 * decimal strings; a later add with the same key replaces the earlier value.
 */
public class StatEvent {
    public String mEventId;

    /**
     * Keys are unique. HashMap keeps no order, so toString and readers may see entries in any
     * order.
     */
    private final HashMap<String, String> mExtraData = new HashMap<>();

    public StatEvent(String eventId) {
        mEventId = eventId;
    }

    public StatEvent add(String key, String value) {
        mExtraData.put(key, value);
        return this;
    }

    public StatEvent add(String key, long value) {
        return add(key, String.valueOf(value));
    }

    public StatEvent add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    /**
     * Returns the live map, not a copy, so a change made through it changes this event.
     */
    public HashMap<String, String> getExtraData() {
        return mExtraData;
    }

    public boolean hasExtraData() {
        return !mExtraData.isEmpty();
    }

    @Override
    public String toString() {
        return "StatEvent{" + mEventId + ", " + mExtraData + "}";
    }
}
