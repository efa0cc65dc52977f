/*
 * Maps the app's four supported languages (Hindi, English, Indonesian, Vietnamese) between native
 * display names, scheme language codes and Locale objects, and compares languages and countries
 * loosely. Name-to-code lookup is the base: localeOfLanguage first normalizes through
 * languageCodeOfName and then switches on the canonical code. The comparison helpers accept exact
 * equality first and then fall back to case-insensitive matching.
 */
package com.dallerel.android.core.util.language;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

public class LanguageCodes {
    /**
     * 语言定义
     */
    public static final String LANG_CODE_HINDI = "hi-IN"; //印地语
    public static final String LANG_CODE_ENGLISH = "en";  //英语
    public static final String LANG_CODE_INDONESIAN = "id-ID"; //印尼语
    public static final String LANG_CODE_VIETNAMESE = "vi-VN"; //越南语

    public static final String NATIVE_NAME_HINDI = "हिंदी";    //印地语
    public static final String NATIVE_NAME_ENGLISH = "English"; //英语
    public static final String NATIVE_NAME_INDONESIAN = "Bahasa Indonesia"; //印尼语
    public static final String NATIVE_NAME_VIETNAMESE = "Tiếng Việt"; //越南语

    public static final Locale LOCALE_HINDI = new Locale("hi", "IN");
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;
    public static final Locale LOCALE_INDONESIAN = new Locale("id", "ID");
    public static Locale LOCALE_VIETNAMESE = new Locale("vi", "VN");

    /**
     * 根据app内部语言名转化为Scheme定义的语种码
     *
     * @param langName App内部约定名
     * @return Scheme定义的语种码。
     */
    public static String languageCodeOfName(String langName, String defLang) {
        // Null or empty input returns defLang unchanged. The Hindi and Indonesian native names
        // must match exactly, while the English and Vietnamese names and every code match ignoring
        // case. For example, "HI-in" gives "hi-IN", but a bare "hi" matches nothing and falls to
        // defLang.
        if (TextUtils.isEmpty(langName)) {
            return defLang;
        } else if (NATIVE_NAME_HINDI.equals(langName)
                || LANG_CODE_HINDI.equalsIgnoreCase(langName)) {
            return LANG_CODE_HINDI;
        } else if (NATIVE_NAME_INDONESIAN.equals(langName)
                || LANG_CODE_INDONESIAN.equalsIgnoreCase(langName)) {
            return LANG_CODE_INDONESIAN;
        } else if (NATIVE_NAME_ENGLISH.equalsIgnoreCase(langName)
                || LANG_CODE_ENGLISH.equalsIgnoreCase(langName)) {
            return LANG_CODE_ENGLISH;
        } else if (NATIVE_NAME_VIETNAMESE.equalsIgnoreCase(langName)
                || LANG_CODE_VIETNAMESE.equalsIgnoreCase(langName)) {
            return LANG_CODE_VIETNAMESE;
        } else {
            return defLang;
        }
    }

    /**
     * 根据语言名转化为Locale
     *
     * @param langName App内部约定名
     * @return 转化后的Locale。
     */
    public static Locale localeOfLanguage(String langName, Locale defLocale) {
        if (TextUtils.isEmpty(langName)) {
            return defLocale;
        }

        // An empty default is passed so that an unrecognized name comes back empty, is told apart
        // from a real code, and leads to defLocale.
        String langCode = languageCodeOfName(langName, "");
        if (TextUtils.isEmpty(langCode)) {
            return defLocale;
        }

        switch (langCode) {
            case LANG_CODE_HINDI:
                return LOCALE_HINDI;
            case LANG_CODE_ENGLISH:
                return LOCALE_ENGLISH;
            case LANG_CODE_INDONESIAN:
                return LOCALE_INDONESIAN;
            case LANG_CODE_VIETNAMESE:
                return LOCALE_VIETNAMESE;
            default:
                return defLocale;
        }
    }

    /**
     * 比较语言是否相同。
     * 支持：语言名对比、语种码对比、语言比对
     *
     * @return true标识语言相同
     */
    public static boolean isEqualLanguage(String lang1, String lang2) {
        // Equal strings, including two nulls, match at once; a null against an empty string does
        // not.
        if (TextUtils.equals(lang1, lang2)) {
            return true;
        } else if (TextUtils.isEmpty(lang1) || TextUtils.isEmpty(lang2)) {
            return false;
        } else {
            // new Locale(String) only lowercases its argument and does not split on '-', so
            // "hi-IN" equals "HI-in" but not "hi".
            return TextUtils.equals(new Locale(lang1).getLanguage(),
                    new Locale(lang2).getLanguage());
        }
    }

    /**
     * 比较两个语言是否相同
     *
     * @return true标识语言相同
     */
    public static boolean isEqualLanguage(Locale lang1, Locale lang2) {
        if (Objects.equals(lang1, lang2)) {
            return true;
        } else if (lang1 == null || lang2 == null) {
            return false;
        }
        return isEqualLanguage(lang1.getLanguage(), lang2.getLanguage());
    }

    /**
     * 比较两个国家码是否相同
     */
    public static boolean isEqualCountryCode(String code1, String code2) {
        if (TextUtils.equals(code1, code2)) {
            return true;
        } else if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2)) {
            return false;
        } else {
            // Case-insensitive compare, so "IN" and "in" are equal; an empty code never equals a
            // non-empty one.
            return TextUtils.equals(code1.toLowerCase(), code2.toLowerCase());
        }
    }

    public static boolean isEqualLanguageAndCountry(Locale lang1, Locale lang2) {
        if (Objects.equals(lang1, lang2)) {
            return true;
        } else if (lang1 == null || lang2 == null) {
            return false;
        }
        // Both language and country must match, so Locale("hi","IN") against Locale("hi") fails on
        // country "IN" versus empty.
        return isEqualLanguage(lang1.getLanguage(), lang2.getLanguage())
                && isEqualCountryCode(lang1.getCountry(), lang2.getCountry());
    }
}
