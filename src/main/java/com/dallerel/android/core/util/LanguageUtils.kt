/*
 * Works out the Locale the app should show and applies it to Context resources. getAppLocale reads
 * a language-COUNTRY string from private preferences or follows the system. changeAppLocale writes
 * that string to the preferences, GameMmkv and TeenpattiInfoManager. The LanguageConfiguration
 * overrides reapply the stored locale to contexts. appLanguageCode prefers the GameMmkv value and
 * falls back to getAppLocale only when that value is empty.
 */
package com.dallerel.android.core.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.dallerel.android.core.mmkv.GameMmkv
import com.dallerel.android.core.util.language.LanguageCodes
import com.dallerel.android.core.util.language.LanguageConfiguration
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.log.XLLog
import java.util.Locale

object LanguageUtils : LanguageConfiguration() {

    private const val TAG = "LanguageUtils"
    private const val LANGUAGE_SETTING = "LANGUAGE_SETTING"
    private const val KEY_LOCALE = "KEY_LOCALE"
    private const val VALUE_FOLLOW_SYSTEM = "VALUE_FOLLOW_SYSTEM"

    @JvmStatic
    fun getAppLocale(context: Context = XLApplicationBase.getApplication()): Locale {
        // Starts as the system locale and is returned unchanged when the stored code is malformed
        // or the system language is unsupported.
        var appLocale: Locale = getSystemLocale()

        val sharedPreferences = context.getSharedPreferences(LANGUAGE_SETTING, Context.MODE_PRIVATE)
        var localeCode = sharedPreferences.getString(KEY_LOCALE, VALUE_FOLLOW_SYSTEM)
        if (localeCode == null) {
            localeCode = VALUE_FOLLOW_SYSTEM
        }
        if (!TextUtils.equals(localeCode, VALUE_FOLLOW_SYSTEM)) {
            // For example, hi-IN splits into hi and IN and gives Locale(hi, IN), while hi_IN
            // yields one part and is only logged.
            val splits = localeCode.split("-").toTypedArray()
            if (splits.size != 2) {
                XLLog.e(TAG, "The string of $localeCode is not in the correct format.")
            } else {
                appLocale = Locale(splits[0], splits[1])
            }
        } else {
            //其他语言跟随系统语言
            val curSystemLocale = getSystemLocale()

            // A system hi-IN matches key hi and gives Locale(hi, IN), and a system en-GB matches
            // key en and gives Locale.US.
            for ((key, value) in appSupportLanguages) {
                if (TextUtils.equals(key, curSystemLocale.language)) {
                    appLocale = value
                }
            }
        }
        return appLocale
    }

    fun getAppLocaleString(context: Context = XLApplicationBase.getApplication()): String {
        return toLocaleString(getAppLocale(context))
    }

    private val appSupportLocales: ArrayList<Locale>
        get() = arrayListOf(
            Locale.US,
            Locale("hi", "IN")
        )

    /**
     * Both getters build new collections on each access, and each locale is keyed by its bare
     * language, so a later locale with the same language would replace an earlier one.
     */
    private val appSupportLanguages: HashMap<String, Locale>
        get() {
            val languages = appSupportLocales
            val map = HashMap<String, Locale>()
            for (language in languages) {
                map.put(language.language, language)
            }
            return map
        }

    @JvmStatic
    fun changeAppLocale(context: Context, locale: Locale) {
        val applicationContext = XLApplicationBase.getApplication().applicationContext

        // Application resources are updated first, and on N and later a configuration context with
        // the locale is handed to XLApplicationBase before the passed context gets the same
        // locale.
        updateResourcesConfigurationWithLocale(applicationContext, locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val configurationContext = createConfigurationContextWithLocale(applicationContext, locale)
            XLApplicationBase.getInstance().setConfigurationContext(configurationContext)
        }
        updateResourcesConfigurationWithLocale(context, locale)

        val langStr = toLocaleString(locale)
        // commit writes synchronously, so a getAppLocale call right afterwards sees the new code.
        context.getSharedPreferences(LANGUAGE_SETTING, Context.MODE_PRIVATE).edit().putString(KEY_LOCALE, langStr)
            .commit()
        GameMmkv.saveAppLanguage(langStr)
        // 更新业务层存储的语言
        TeenpattiInfoManager.getInstance().setCurrentLanguageCode(langStr)
        XLLog.d(TAG, "setAppLocale:$langStr")
    }

    /**
     * changeAppLocal by languageCode, like that : hi
     * @param language
     */
    fun changeAppLanguage(language: String) {
        val locale: Locale

        // For example, hi_IN and in map to Locale(hi, IN), while en or any other value falls back
        // to Locale.US.
        when (language) {
            "hi",
            "in",
            "hi-IN",
            "hi_IN" -> {
                locale = Locale("hi", "IN")
            }

            else -> {
                locale = Locale.US
            }
        }
        val applicationContext = XLApplicationBase.getApplication().applicationContext
        changeAppLocale(applicationContext, locale)
    }

    fun toLocaleString(locale: Locale): String {
        // Case mapping uses ENGLISH so the result does not depend on the default locale, and
        // Locale(hi, IN) gives hi-IN.
        return locale.language.toLowerCase(Locale.ENGLISH) + "-" + locale.country.toUpperCase(Locale.ENGLISH)
    }

    /**
     * @return 是印地语就返回 hi-IN， 否则是 en
     */
    @JvmStatic
    val appLanguageCode: String
        get() {
            val appLanguage = GameMmkv.getAppLanguage()
            if (!TextUtils.isEmpty(appLanguage)) {
                // Only hi, hi-IN and hi_IN report hi-IN here, and any other stored value, such as
                // en-US, reports en.
                return when (appLanguage) {
                    "hi",
                    "hi-IN",
                    "hi_IN" -> "hi-IN"

                    else -> "en"
                }
            }

            val context = XLApplicationBase.getContext()
            val curAppLocale = getAppLocale(context)
            if (isEqualLanguage(curAppLocale, LanguageCodes.LOCALE_HINDI)) {
                return "hi-IN"
            } else {
                return "en"
            }
        }

    @JvmStatic
    fun isEqualLanguage(locale1: Locale?, locale2: Locale?): Boolean {
        return LanguageCodes.isEqualLanguage(locale1, locale2)
    }

    override fun attachBaseContext(context: Context): Context {
        var context: Context = context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only N and later wrap the context; older versions return the passed context
            // unchanged.
            val locale: Locale = getAppLocale(context)
            context = createConfigurationContextWithLocale(context, locale)
        }
        return context
    }

    override fun updateConfiguration(context: Context) {
        val locale: Locale = getAppLocale()
        updateResourcesConfigurationWithLocale(context, locale)
    }
}
