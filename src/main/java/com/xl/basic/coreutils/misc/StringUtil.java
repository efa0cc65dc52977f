package com.xl.basic.coreutils.misc;

public class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * "" for null, otherwise the object's toString().
     */
    public static <T> String stringOfNotNull(T object) {
        return object == null ? "" : object.toString();
    }
}
