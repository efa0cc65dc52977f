/*
 * Maps language names or codes to the four supported codes and their Locales, and compares
 * languages and country codes loosely. languageCodeOfName normalizes input and localeOfLanguage
 * builds on it. The isEqual methods compare only the primary language part, plus the country
 * ignoring case where asked.
 */
package com.dallerel.android.center.bottomnav;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

public class LanguageCodes {


    /**
     * Only English has a bare code; the other three carry a country suffix, and localeOfLanguage
     * mirrors this in the Locales it returns.
     */
    public static final String LANG_CODE_ENGLISH = "en";
    public static final String LANG_CODE_HINDI = "hi-IN";
    public static final String LANG_CODE_INDONESIAN = "id-ID";
    public static final String LANG_CODE_VIETNAMESE = "vi-VN";

    public static final String NATIVE_NAME_ENGLISH = "English";
    public static final String NATIVE_NAME_HINDI = "हिंदी";
    public static final String NATIVE_NAME_INDONESIAN = "Bahasa Indonesia";
    public static final String NATIVE_NAME_VIETNAMESE = "Tiếng Việt";

    /**
     * 扩展印尼语
     */
    public final static Locale LOCALE_INDONESIAN = new Locale("id", "ID");

    /**
     * 扩展印度语
     */
    public final static Locale LOCALE_HINDI = new Locale("hi", "IN");

    /**
     * 扩展越南语
     */
    public static Locale LOCALE_VIETNAMESE = new Locale("vi", "VN");

    /**
     * 根据语言名字获取语言代码
     */
    public static String languageCodeOfName(String languageName, String def) {
        // Accepts a native name or a code. Codes match ignoring case; the Hindi and Indonesian
        // native names must match exactly, while the English and Vietnamese names ignore case. For
        // example "EN" and "english" both give "en", and any unlisted name gives def.
        if (TextUtils.isEmpty(languageName)) {
            return def;
        }
        String code = "";
        if (NATIVE_NAME_HINDI.equals(languageName) || LanguageCodes.LANG_CODE_HINDI.equalsIgnoreCase(languageName)) {
            code = LanguageCodes.LANG_CODE_HINDI;
        } else if (NATIVE_NAME_INDONESIAN.equals(languageName) || LanguageCodes.LANG_CODE_INDONESIAN.equalsIgnoreCase(languageName)) {
            code = LanguageCodes.LANG_CODE_INDONESIAN;
        } else if (NATIVE_NAME_ENGLISH.equalsIgnoreCase(languageName) || LanguageCodes.LANG_CODE_ENGLISH.equalsIgnoreCase(languageName)) {
            code = LanguageCodes.LANG_CODE_ENGLISH;
        } else if (NATIVE_NAME_VIETNAMESE.equalsIgnoreCase(languageName) || LanguageCodes.LANG_CODE_VIETNAMESE.equalsIgnoreCase(languageName)) {
            code = LanguageCodes.LANG_CODE_VIETNAMESE;
        } else {
            code = def;
        }
        return code;
    }

    /**
     * 根据语言名字或代码获取对应的Locale，印度语、印尼语、越南语带国家码
     */
    public static Locale localeOfLanguage(String language, Locale def) {
        if (TextUtils.isEmpty(language)) {
            return def;
        }
        //先尝试获取语言的强制对应的code
        String code = languageCodeOfName(language, "");
        if (TextUtils.isEmpty(code)) {
            return def;
        }
        Locale loc = def;
        // English maps to Locale.ENGLISH with no country, while the other three use the
        // country-qualified Locales declared above.
        switch (code) {
            case LanguageCodes.LANG_CODE_HINDI:
                loc = LOCALE_HINDI;
                break;
            case LanguageCodes.LANG_CODE_INDONESIAN:
                loc = LOCALE_INDONESIAN;
                break;
            case LanguageCodes.LANG_CODE_VIETNAMESE:
                loc = LOCALE_VIETNAMESE;
                break;
            case LanguageCodes.LANG_CODE_ENGLISH:
                loc = Locale.ENGLISH;
                break;
        }
        return loc;
    }

    /**
     * 比较两个语言是否相等
     */
    public static boolean isEqualLanguage(String language1, String language2) {
        // Equal strings, including two nulls, match; a null or empty value never matches a
        // non-empty one.
        if (TextUtils.equals(language1, language2)) {
            return true;
        }
        if (TextUtils.isEmpty(language1) || TextUtils.isEmpty(language2)) {
            return false;
        }
        // Only the part before the first "-" or "_" is compared, and Locale lowercases it, so
        // "hi-IN", "hi_in" and "HI" all count as the same language.
        String l1 = new Locale(language1.split("[-_]", -1)[0]).getLanguage();
        String l2 = new Locale(language2.split("[-_]", -1)[0]).getLanguage();
        return TextUtils.equals(l1, l2);
    }

    /**
     * 比较两个Locale的语言是否相等
     */
    public static boolean isEqualLanguage(Locale locale1, Locale locale2) {
        if (Objects.equals(locale1, locale2)) {
            return true;
        }
        if ((locale1 == null || locale2 == null)) {
            return false;
        }
        // Locales that differ only in country still match here, e.g. hi_IN and hi.
        return isEqualLanguage(locale1.getLanguage(), locale2.getLanguage());
    }

    /**
     * 比较国家代码是否相等 不区分大小写
     */
    public static boolean isEqualCountryCode(String countryCode1, String countryCode2) {
        // Comparison ignores case, so "IN" equals "in"; an empty value matches only an identical
        // value.
        if (TextUtils.equals(countryCode1, countryCode2)) {
            return true;
        }
        if (TextUtils.isEmpty(countryCode1) || TextUtils.isEmpty(countryCode2)) {
            return false;
        }
        String l1 = countryCode1.toLowerCase();
        String l2 = countryCode2.toLowerCase();
        return TextUtils.equals(l1, l2);
    }

    /**
     * 比较两个语言是否相等，且国家码相等
     */
    public static boolean isEqualLanguageAndCountry(Locale locale1, Locale locale2) {
        if (Objects.equals(locale1, locale2)) {
            return true;
        }
        if ((locale1 == null || locale2 == null)) {
            return false;
        }
        // A Locale without a country has "" as its country, so hi and hi_IN fail here although
        // isEqualLanguage treats them as the same language.
        return isEqualLanguage(locale1.getLanguage(), locale2.getLanguage()) &&
                isEqualCountryCode(locale1.getCountry(), locale2.getCountry());
    }

}
