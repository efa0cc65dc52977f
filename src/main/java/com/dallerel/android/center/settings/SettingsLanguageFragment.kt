/*
 * Shows an English/Hindi language picker, marks the entry that matches the current app locale, and
 * switches locale when the other entry is tapped. onViewCreated sets up the title bar and calls
 * updateLanguageSelect, which reads LanguageUtils.getAppLocale to check one switch. Each entry's
 * click listener compares the current locale with its own. When they differ, it calls
 * changeAppLocale and then finishActivityAndJumpHome, which starts the main-screen intent and
 * finishes the hosting activity.
 */
package com.dallerel.android.center.settings

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dallerel.android.center.R
import com.dallerel.android.center.settings.view.TPSettingsLanguageEntryItemView
import com.dallerel.android.core.scheme.AppSchemeDispatch
import com.dallerel.android.core.util.LanguageUtils
import com.dallerel.android.core.util.language.LanguageCodes
import com.xl.basic.xlui.widget.NavigationTitleBar

class SettingsLanguageFragment : BaseSettingsFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): SettingsLanguageFragment {
            return SettingsLanguageFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_tp_settings_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<NavigationTitleBar>(R.id.nav_title_bar)?.let {
            it.setTitle(it.resources.getString(R.string.tp_settings_language))
            it.setOnBackClick { finishSelf() }
        }
        // This runs after onCreateView, so the fragment's `view` is already set and
        // updateLanguageSelect does not return early; it runs only once, so the switches are not
        // refreshed later.
        updateLanguageSelect()
        view.findViewById<View>(R.id.entry_en).setOnClickListener {
            // Tapping the language that is already active does nothing. For example, with the app
            // in English, tapping entry_en skips both the locale change and the restart.
            if (!LanguageUtils.isEqualLanguage(
                    LanguageUtils.getAppLocale(), LanguageCodes.LOCALE_ENGLISH
                )
            ) {
                // The locale is changed before the main screen is started and this activity
                // finished, so the new screen is created after the change.
                LanguageUtils.changeAppLocale(activity!!, LanguageCodes.LOCALE_ENGLISH)
                finishActivityAndJumpHome()
            }
        }
        view.findViewById<View>(R.id.entry_hi).setOnClickListener {
            if (!LanguageUtils.isEqualLanguage(
                    LanguageUtils.getAppLocale(), LanguageCodes.LOCALE_HINDI
                )
            ) {
                LanguageUtils.changeAppLocale(activity!!, LanguageCodes.LOCALE_HINDI)
                finishActivityAndJumpHome()
            }
        }
    }
    private fun updateLanguageSelect() {
        val view = view ?: return
        // Any locale other than Hindi checks entry_en, so exactly one switch is checked.
        val isHi = LanguageUtils.isEqualLanguage(
            LanguageUtils.getAppLocale(), LanguageCodes.LOCALE_HINDI
        )
        view.findViewById<TPSettingsLanguageEntryItemView>(R.id.entry_en).setSwitchBtnChecked(!isHi)
        view.findViewById<TPSettingsLanguageEntryItemView>(R.id.entry_hi).setSwitchBtnChecked(isHi)
    }

    private fun finishActivityAndJumpHome() {
        // With no activity nothing is started, and the safe call below also does nothing.
        if (activity != null) {
            // The scheme URI is turned into an intent by AppSchemeDispatch and then started.
            val intent = AppSchemeDispatch.resolveJumpIntent(
                context!!,
                Uri.parse("tpboss://dallerel.com/main?from=language"),
                null
            )
            startActivity(intent!!)
        }
        // Finishing the hosting activity after starting the main screen removes the settings
        // screen from the task.
        activity?.finish()
    }
}
