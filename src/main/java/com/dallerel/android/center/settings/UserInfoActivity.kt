/*
 * Hosts UserInfoFragment in R.id.fragment_container and gives the activity a base context wrapped
 * by LanguageUtils, so its resources follow the app language. startUserInfoActivity launches it
 * from any Context.
 */
package com.dallerel.android.center.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dallerel.android.center.R
import com.dallerel.android.core.util.LanguageUtils

class UserInfoActivity : AppCompatActivity() {
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tp_user_info)
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = UserInfoFragment.newInstance("")
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }
    }
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase!!))
    }
    companion object {
        fun startUserInfoActivity(context: Context) {
            val intent = Intent(context, UserInfoActivity::class.java)
            // A non-activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
