/*
 * A singleton that maps settings deep-link paths to activities. On first use it takes the app's
 * schemes and registers four paths under one host. SettingsDispatchActivity consults it before
 * falling back to web pages.
 */
package com.dallerel.android.center.settings

import android.app.Activity
import com.dallerel.android.core.scheme.AppSchemeDispatch
import com.dallerel.android.core.scheme.SchemeDispatch

object SettingsInnerDispatch : SchemeDispatch() {
    init {
        schemes.addAll(AppSchemeDispatch.getTPBossSchemes())

        // path mapping to activity class, to start activity directly
        register("/settings/me", MeActivity::class.java)
        register("/settings/about", AboutActivity::class.java)
        register("/settings/game", GameSettingsActivity::class.java)
        register("/settings/myaccount", UserInfoActivity::class.java)
    }

    /**
     * This overload fixes the host to HOST_DALLEREL, so every path registered here matches only
     * links with that host.
     */
    fun register(path: String, activity: Class<out Activity>) {
        register(path, activity, AppSchemeDispatch.HOST_DALLEREL)
    }
}
