package com.dallerel.android.core.util.language

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

/**
 * Applies a locale to a context's resources. By default the system locale is applied; subclasses
 * choose the locale in [attachBaseContext] and [updateConfiguration].
 */
open class LanguageConfiguration {

    /** The device's locale, not changed by what the app applied to its own resources. */
    fun getSystemLocale(): Locale {
        // Resources.getSystem() holds the device configuration, so a locale this class applied to
        // app resources never comes back from here.
        val config = Resources.getSystem().configuration
        // From N on, the configuration has a locale list whose first entry is the preferred one.
        // Before N there is only the single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales[0] else config.locale
    }

    /** Changes the locale of the context's existing resources in place. */
    fun updateResourcesConfigurationWithLocale(context: Context, locale: Locale) {
        val resources = context.resources
        // The change is built on a copy and then applied with updateConfiguration.
        val config = Configuration(resources.configuration)
        applyLocale(config, locale)
        // This Resources object changes in place, so views created from it afterwards use the new
        // locale.
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /** A new context on the given one whose resources use the locale. */
    fun createConfigurationContextWithLocale(context: Context, locale: Locale): Context {
        val config = Configuration(context.resources.configuration)
        applyLocale(config, locale)
        // The given context keeps its configuration; only the returned one uses the locale.
        return context.createConfigurationContext(config)
    }

    /** The context an activity or application should attach, with the app's locale applied. */
    open fun attachBaseContext(context: Context): Context {
        return createConfigurationContextWithLocale(context, getSystemLocale())
    }

    /** Applies the app's locale to the context's resources again, e.g. after a config change. */
    open fun updateConfiguration(context: Context) {
        updateResourcesConfigurationWithLocale(context, getSystemLocale())
    }

    private fun applyLocale(config: Configuration, locale: Locale) {
        config.setLocale(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on, the list is set as well, so it holds only this locale.
            config.setLocales(LocaleList(locale))
        }
    }
}
