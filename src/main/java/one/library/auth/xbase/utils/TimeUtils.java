/*
 * Converts between millisecond timestamps, Date objects and strings in the yyyy-MM-dd HH:mm:ss
 * pattern, always read and written in GMT. Each thread keeps one reused SimpleDateFormat, since
 * that class is not thread-safe, and every call re-applies the pattern and time zone before use.
 * Parse failures are printed and yield -1 or null instead of throwing.
 */
package one.library.auth.xbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final ThreadLocal<SimpleDateFormat> SDF_THREAD_LOCAL = new ThreadLocal<>();

    private static SimpleDateFormat getDefaultFormat() {
        return getDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The cached formatter keeps the locale from its first creation on this thread; only the
     * pattern and zone are reset on each call.
     */
    private static SimpleDateFormat getDateFormat(String pattern) {
        SimpleDateFormat simpleDateFormat = SDF_THREAD_LOCAL.get();
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            SDF_THREAD_LOCAL.set(simpleDateFormat);
        } else {
            simpleDateFormat.applyPattern(pattern);
        }
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat;
    }

    /**
     * 2021-06-06 04:50:32
     */
    public static String millis2String(final long millis) {
        // Example: millis 0 formats as 1970-01-01 00:00:00 because the zone is GMT, not the device
        // zone.
        return getDefaultFormat().format(millis);
    }

    /**
     * 2021-06-06 04:50:32
     */
    public static long string2Millis(final String time) {
        try {
            return getDefaultFormat().parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String date2String(Date date) {
        return getDefaultFormat().format(date);
    }

    public static Date string2Date(String time) {
        try {
            return getDefaultFormat().parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static long date2Millis(Date date) {
        return date.getTime();
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    /**
     * @param time1 format：yyyy-MM-dd HH:mm:ss
     * @param time0 format：yyyy-MM-dd HH:mm:ss
     * @return millis 两个时间的毫秒差 TimeSpan
     */
    public static long getTimeSpan(String time1, String time0) {
        // Example: 2021-06-06 04:50:32 minus 2021-06-06 04:50:00 gives 32000.
        return string2Millis(time1) - string2Millis(time0);
    }

    public static long getTimeSpan(Date date1, Date date0) {
        return date2Millis(date1) - date2Millis(date0);
    }
}
