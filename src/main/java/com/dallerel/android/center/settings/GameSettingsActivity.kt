/*
 * Hosts the settings screen. On first creation it places a GameSettingsFragment into the
 * container, and it wraps the base context with LanguageUtils so resources follow the chosen
 * language.
 */
package com.dallerel.android.center.settings

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dallerel.android.center.R
import com.dallerel.android.core.util.LanguageUtils

/**
 * teen patti settings
 */
class GameSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tp_game_settings)
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            val fromPage = ""
            val fragment = GameSettingsFragment.newInstance(fromPage)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The !! throws if the framework passes a null context.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase!!))
    }
}
