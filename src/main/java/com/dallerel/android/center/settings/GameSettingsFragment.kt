/*
 * Main settings page. It builds its rows in onCreateView: the language and developer rows open new
 * fragments, and the sound and vibration rows toggle flags stored in GameMmkv. Both switch rows
 * follow one pattern. The switch itself is made unclickable, a tap on the whole row flips the
 * stored flag, and refreshUI reads both flags back into the switches. refreshUI also runs on each
 * onResume, so values changed on another page show up when the user returns.
 */
package com.dallerel.android.center.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dallerel.android.center.R
import com.dallerel.android.center.settings.view.TPSettingsEntryItemView
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.mmkv.GameMmkv
import com.xl.basic.xlui.widget.NavigationTitleBar

/**
 * teen patti settings page
 */
class GameSettingsFragment : BaseSettingsFragment() {

    private var mSoundView: TPSettingsEntryItemView? = null
    private var mVibrationView: TPSettingsEntryItemView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tp_game_settings, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        view.findViewById<NavigationTitleBar>(R.id.nav_title_bar)?.apply {
            setTitle(resources.getString(R.string.tp_settings_title_settings))
            setOnBackClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finishSelf()
                }
            })
        }
        view.findViewById<View>(R.id.entry_language).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startLanguagePage()
            }
        })
        // Because the switch cannot be tapped on its own, the row's listener is the only path here
        // that changes the setting. For example, with the flag true, a tap stores false and
        // refreshUI then unchecks the switch.
        mSoundView = view.findViewById<TPSettingsEntryItemView>(R.id.entry_sounds)?.apply {
            setSwitchBtnClickable(false)
            setSwitchBtnChecked(GameMmkv.voiceEffectSwitch)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    GameMmkv.voiceEffectSwitch = !GameMmkv.voiceEffectSwitch
                    refreshUI()
                }
            })
        }
        mVibrationView = view.findViewById<TPSettingsEntryItemView>(R.id.entry_vibration)?.apply {
            setSwitchBtnClickable(false)
            setSwitchBtnChecked(GameMmkv.vibrationSwitch)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    GameMmkv.vibrationSwitch = !GameMmkv.vibrationSwitch
                    refreshUI()
                }
            })
        }
        // This lookup is used without a null check, so the layout must contain this row.
        val developHostSettingsView = view.findViewById<TPSettingsEntryItemView>(R.id.entry_developer)
        val appHostEnv = GameCoreModule.getInstance().appHostEnv
        // The row is made visible only when web contents debugging is enabled; otherwise it keeps
        // the visibility set in the layout. The click listener below is attached in both cases.
        if (appHostEnv.isWebContentsDebuggingEnabled) {
            developHostSettingsView.visibility = View.VISIBLE
        }
        developHostSettingsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startFragment(DeveloperSettingsFragment())
            }
        })
    }

    private fun refreshUI() {
        mSoundView?.apply {
            // The checked state is read again from GameMmkv rather than flipped locally, so the
            // switch always matches the stored value.
            setSwitchBtnClickable(false)
            setSwitchBtnChecked(GameMmkv.voiceEffectSwitch)
        }
        mVibrationView?.apply {
            setSwitchBtnClickable(false)
            setSwitchBtnChecked(GameMmkv.vibrationSwitch)
        }
    }

    private fun startLanguagePage() {
        startFragment(SettingsLanguageFragment.newInstance())
    }

    override fun onResume() {
        super.onResume()
        refreshUI()
    }

    companion object {
        @JvmStatic
        fun newInstance(from: String): GameSettingsFragment {
            val fragment = GameSettingsFragment()
            return fragment
        }
    }
}
