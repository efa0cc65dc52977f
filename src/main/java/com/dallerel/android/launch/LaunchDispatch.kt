package com.dallerel.android.launch

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dallerel.android.center.GameCenterActivity
import com.dallerel.android.center.GameHallActivity
import com.dallerel.android.center.settings.AboutActivity
import com.dallerel.android.center.settings.GameSettingsActivity
import com.dallerel.android.center.settings.MeActivity
import com.dallerel.android.center.settings.SettingsDispatchActivity
import com.dallerel.android.center.settings.UserInfoActivity
import com.dallerel.android.core.scheme.AppSchemeDispatch
import com.dallerel.android.core.scheme.UriDispatch
import com.dallerel.android.main.MainActivityManager

object LaunchDispatch : UriDispatch {
    val appScheme = AppSchemeDispatch

    /**
     * Registration runs when the object is first touched, so the routes exist before the first
     * resolveJumpIntent call through this object.
     */
    init {
        registerDispatch()
    }

    fun registerDispatch() {
        appScheme.register("/settings/me", MeActivity::class.java)
        appScheme.register("/settings/about", AboutActivity::class.java)
        appScheme.register("/settings/game", GameSettingsActivity::class.java)
        appScheme.register("/settings/myaccount", UserInfoActivity::class.java)

        appScheme.register("/settings/*", SettingsDispatchActivity::class.java)

        // The home choice is read here and not at resolve time, so it reflects the setting as it
        // stood when registerDispatch ran.
        if (MainActivityManager.isUsingGameCenterAsMainActivity()) {
            appScheme.register("/main", GameCenterActivity::class.java)
            appScheme.register("/main/*", GameCenterActivity::class.java)
        } else {
            appScheme.register("/main", GameHallActivity::class.java)
            appScheme.register("/main/*", GameHallActivity::class.java)
        }
    }

    override fun resolveJumpIntent(context: Context, uri: Uri, originalIntent: Intent?): Intent? {
        // Passes the URI and the original intent through unchanged.
        return appScheme.resolveJumpIntent(context, uri, originalIntent)
    }
}
