/*
 * Chooses the app's main activity. isUsingGameHallAsMainActivity is fixed at true, so
 * currentMainActivityClass returns GameHallActivity and the game-center check returns false.
 */
package com.dallerel.android.main

import android.app.Activity
import com.dallerel.android.center.GameCenterActivity
import com.dallerel.android.center.GameHallActivity

object MainActivityManager {

    @JvmStatic
    fun isUsingGameCenterAsMainActivity(): Boolean{
        // Defined as the negation of the hall check, so the two checks can never both be true.
        return !isUsingGameHallAsMainActivity()
    }

    @JvmStatic
    fun currentMainActivityClass(): Class<out Activity>{
        return if(isUsingGameHallAsMainActivity()){
            GameHallActivity::class.java
        } else {
            GameCenterActivity::class.java
        }
    }

    @JvmStatic
    fun isUsingGameHallAsMainActivity(): Boolean{
        return true
    }
}
