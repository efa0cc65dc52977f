package com.xl.basic.coreutils.date;

import java.util.Calendar;

public class DateUtil {
    private DateUtil() {
    }

    /**
     * Both times are in seconds since the epoch (as the auth cache stores them) and are compared
     * by calendar day in the default time zone.
     */
    public static boolean isTheSameDay(long timeSecondsA, long timeSecondsB) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(timeSecondsA * 1000);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(timeSecondsB * 1000);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
