/*
 * Pairs the game center view and presenter: the presenter checks for updates and loads the tab
 * configuration as a lifecycle observer, and the view shows either tabs or an error.
 */
package com.dallerel.android.center

import android.content.Context

import androidx.lifecycle.LifecycleObserver

import com.dallerel.android.center.bottomnav.HomePageInfo

class GameCenterContract {

    interface View {
        fun showErrorView()
        fun updateTabs(tabConfigList: List<HomePageInfo>)
    }

    interface Presenter : LifecycleObserver {
        fun checkAppUpdate(context: Context)
        fun loadTabConfigData()
    }
}
