/*
 * Shows a developer settings screen with a web debug entry that starts switched off. Tapping the
 * entry turns its switch on and enables web contents debugging for any WebView in this app.
 */
package com.dallerel.android.center.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dallerel.android.center.R
import com.dallerel.android.center.settings.view.TPSettingsEntryItemView
import com.xl.basic.xlui.widget.NavigationTitleBar

class DeveloperSettingsFragment : BaseSettingsFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tp_developer_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<NavigationTitleBar>(R.id.nav_title_bar)?.apply {
            setTitle(resources.getString(R.string.tp_settings_title_settings))

            setOnBackClick {
                finishSelf()
            }
        }

        view.findViewById<TPSettingsEntryItemView>(R.id.entry_web_debug)?.apply{
            setSwitchBtnChecked(false)
            // The switch ignores taps on itself, so only the row's click listener changes it, and
            // this screen never turns it back off.
            setSwitchBtnClickable(false)

            setOnClickListener {
                view.findViewById<TPSettingsEntryItemView>(R.id.entry_web_debug)?.apply{
                    setSwitchBtnChecked(true)
                }
                // This static setting applies to the whole app process and stays on after this
                // screen closes.
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
    }

}
