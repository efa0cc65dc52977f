package com.xl.basic.coreutils.misc;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConvertUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private ConvertUtil() {
    }

    /**
     * A byte count in the largest unit (steps of 1024) that keeps the value at least 1, with the
     * given number of decimals rounded half up: (1536, 1) gives "1.5KB", (2147483648, 0) "2GB".
     * Negative counts (an unknown size) give "0B".
     */
    public static String convertToBytesUnitString(long bytes, int decimals) {
        if (bytes <= 0) {
            return "0" + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        BigDecimal rounded = new BigDecimal(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP);
        return rounded.toPlainString() + UNITS[unit];
    }
}
