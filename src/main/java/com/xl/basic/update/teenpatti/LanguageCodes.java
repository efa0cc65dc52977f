/*
 * Maps the four supported languages (Hindi, Indonesian, English, Vietnamese) between native
 * display names, language tags and Locale objects, and compares languages and country codes
 * loosely. languageCodeOfName is the hub: localeOfLanguage calls it first and then turns the
 * resulting tag into a Locale, so a new language needs a name, a tag, a branch there and a case in
 * the switch. The equality helpers first accept identical values, including two nulls, then reject
 * a null or empty side, and only then compare normalized forms.
 */
package com.xl.basic.update.teenpatti;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

public class LanguageCodes {

    public static final String LANG_CODE_HINDI = "hi-IN";
    public static final String LANG_CODE_INDONESIAN = "id-ID";
    public static final String LANG_CODE_ENGLISH = "en";
    public static final String LANG_CODE_VIETNAMESE = "vi-VN";

    public static final String NATIVE_NAME_HINDI = "हिंदी";
    public static final String NATIVE_NAME_INDONESIAN = "Bahasa Indonesia";
    public static final String NATIVE_NAME_ENGLISH = "English";
    public static final String NATIVE_NAME_VIETNAMESE = "Tiếng Việt";

    public static final Locale LOCALE_HINDI = new Locale("hi", "IN");
    public static final Locale LOCALE_INDONESIAN = new Locale("id", "ID");
    public static Locale LOCALE_VIETNAMESE = new Locale("vi", "VN");

    /**
     * Accepts either the native name or the tag. Tags match case-insensitively, so "HI-in" returns
     * "hi-IN", while the Hindi and Indonesian native names must match exactly. Null, empty or
     * unknown input returns defaultCode.
     */
    public static String languageCodeOfName(String name, String defaultCode) {
        if (TextUtils.isEmpty(name)) {
            return defaultCode;
        }

        if (NATIVE_NAME_HINDI.equals(name) || LANG_CODE_HINDI.equalsIgnoreCase(name)) {
            return LANG_CODE_HINDI;
        }

        if (NATIVE_NAME_INDONESIAN.equals(name) || LANG_CODE_INDONESIAN.equalsIgnoreCase(name)) {
            return LANG_CODE_INDONESIAN;
        }

        if (NATIVE_NAME_ENGLISH.equalsIgnoreCase(name) || LANG_CODE_ENGLISH.equalsIgnoreCase(name)) {
            return LANG_CODE_ENGLISH;
        }

        if (NATIVE_NAME_VIETNAMESE.equalsIgnoreCase(name) || LANG_CODE_VIETNAMESE.equalsIgnoreCase(name)) {
            return LANG_CODE_VIETNAMESE;
        }

        return defaultCode;
    }

    public static Locale localeOfLanguage(String name, Locale defaultLocale) {
        if (TextUtils.isEmpty(name)) {
            return defaultLocale;
        }

        // An empty default makes "no match" detectable below, since a real result is always one of
        // the four non-empty tags.
        String languageCode = languageCodeOfName(name, "");
        if (TextUtils.isEmpty(languageCode)) {
            return defaultLocale;
        }

        Locale resultLocale;
        switch (languageCode) {
            case LANG_CODE_HINDI :
                resultLocale = LOCALE_HINDI;
                break;
            case LANG_CODE_INDONESIAN :
                resultLocale = LOCALE_INDONESIAN;
                break;
            case LANG_CODE_ENGLISH :
                resultLocale = Locale.ENGLISH;
                break;
            case LANG_CODE_VIETNAMESE :
                resultLocale = LOCALE_VIETNAMESE;
                break;
            default :
                resultLocale = defaultLocale;
                break;
        }
        return resultLocale;
    }

    /**
     * new Locale lowercases the language, so "EN" and "en" count as equal. The whole string is
     * taken as the language part of each Locale.
     */
    public static boolean isEqualLanguage(String l0, String l1) {
        if (TextUtils.equals(l0, l1)) {
            return true;
        }
        if (TextUtils.isEmpty(l0) || TextUtils.isEmpty(l1)) {
            return false;
        }

        return TextUtils.equals(new Locale(l0).getLanguage(), new Locale(l1).getLanguage());
    }

    public static boolean isEqualLanguage(Locale l0, Locale l1) {
        if (Objects.equals(l0, l1)) {
            return true;
        }

        if (l0 == null || l1 == null) {
            return false;
        }

        return isEqualLanguage(l0.getLanguage(), l1.getLanguage());
    }

    /**
     * Compares case-insensitively, so "in" and "IN" match. Two nulls match, but a single null or
     * empty side does not.
     */
    public static boolean isEqualCountryCode(String c0, String c1) {
        if (TextUtils.equals(c0, c1)) {
            return true;
        }

        if (TextUtils.isEmpty(c0) || TextUtils.isEmpty(c1)) {
            return false;
        }

        return TextUtils.equals(c0.toLowerCase(), c1.toLowerCase());
    }

    /**
     * The language and the country must both match under the loose rules above, so hi_IN equals
     * HI_in, but en differs from en_US because "" and "US" fail the country check.
     */
    public static boolean isEqualLanguageAndCountry(Locale l0, Locale l1) {
        if (Objects.equals(l0, l1)) {
            return true;
        }

        if (l0 == null || l1 == null) {
            return false;
        }

        return isEqualLanguage(l0.getLanguage(), l1.getLanguage()) &&
                isEqualCountryCode(l0.getCountry(), l1.getCountry());
    }
}
