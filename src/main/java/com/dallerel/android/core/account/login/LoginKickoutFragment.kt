/*
 * Headless fragment that listens for a local login kick-out broadcast and shows one alert naming
 * the user; confirming opens the login screen. isShowingKickout and alertDialog keep only one
 * dialog at a time, and the dismiss listener resets both. On every resume it reads the kick-out
 * record from XLAuthClientManager, so a kick-out missed while paused is still shown if it is newer
 * and recent. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dallerel.android.core.account.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.R
import com.dallerel.android.core.account.AccountManager
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.xlbasic.XLAuthClientManager
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.xlui.dialog.XLBasicAlertDialog

/**
 * 二次登陆迁出登陆弹窗
 */
class LoginKickoutFragment : Fragment() {

    /**
     * Set in the init block when the fragment is constructed; getKickoutName dereferences it with
     * !!.
     */
    var accountManager: AccountManager?

    private var isShowingKickout = false
    private var alertDialog: XLBasicAlertDialog? = null
    /**
     * Last kick-out record handled, 0 until the first one. It is compared with the auth client's
     * record and with System.currentTimeMillis().
     */
    private var kickoutRecord: Long = 0

    init {
        accountManager = GameCoreModule.getInstance().accountManager
    }

    private val kickoutReceiver = KickoutReceiver()

    inner class KickoutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("com.dallerel.android.core.ACTION_LOGIN_KICK_OUT" == intent?.action) {
                onReceiveActionLoginKickOut()
            }
        }
    }

    fun getKickoutName(): String {
        // A null name becomes an empty string; this throws if accountManager is null.
        return accountManager!!.localUserInfo.name ?: ""
    }

    fun onReceiveActionLoginKickOut() {
        // Broadcasts that arrive while the fragment is not resumed are dropped here; the check in
        // onResume catches them later from the stored record.
        if (isDetached() || !isResumed()) {
            return
        }
        // The record is saved before the showing check. A broadcast that arrives while a dialog is
        // open still moves the record forward, so resume will not show that same kick-out again.
        kickoutRecord = XLAuthClientManager.getInstance().kickOutRecord
        XLLog.d(
            TAG,
            "handle ACTION_LOGIN_KICK_OUT: " + kickoutRecord
        )
        if (!isShowingKickout) {
            if (getActivity() == null) {
                return
            }
            isShowingKickout = true
            alertDialog = XLBasicAlertDialog.buildAlertDialog(getActivity(),
                XLBasicAlertDialog.ConfigDialogAction { dialog ->
                    val msg: String =
                        XLApplicationBase.getResources().getString(R.string.tp_login_device_kick_out,getKickoutName())
                    dialog.setMessage(msg)
                    dialog.setTitle(
                        XLApplicationBase.getResources().getString(R.string.tp_login_device_offline_title)
                    )
                    // State is reset on any dismissal, including the one done by the confirm
                    // button.
                    dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(di: DialogInterface?) {
                            onDismissKickOutDialog()
                        }
                    })
                    dialog.setCancelButtonHidden(true)
                    // With the cancel button hidden and cancel disabled, the confirm button is the
                    // only way to close the dialog.
                    dialog.setCancelable(false)
                    dialog.setOnClickConfirmButtonListener(object : DialogInterface.OnClickListener {
                        override fun onClick(
                            di: DialogInterface,
                            i: Int,
                        ) {
                            // Dismissing first clears the showing state before the login screen
                            // starts.
                            di.dismiss()
                            gotoLogin()
                        }
                    })
                })
            alertDialog?.show()
        }
    }

    fun onDismissKickOutDialog() {
        alertDialog = null
        isShowingKickout = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter("com.dallerel.android.core.ACTION_LOGIN_KICK_OUT")
        // Registers on the host activity's LocalBroadcastManager; the same instance must be used
        // to unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity() as Context)
            .registerReceiver(kickoutReceiver, filter)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        checkNotHandledKickOut()
    }

    private fun checkNotHandledKickOut() {
        val kickOutRecord = XLAuthClientManager.getInstance().kickOutRecord
        // show kickout alert when (kickoutTime > kickout record) and (current is not showing alert)
        if (kickOutRecord > 0 && !isShowingKickout) {
            val currentMil = System.currentTimeMillis()
            // Example: handled record 1000, new record 5000. At now=15000 the gap is 10000 ms,
            // under 20000, so the dialog shows; at now=30000 the gap is 25000 and nothing shows.
            if (kickOutRecord > kickoutRecord
                // 与当前时间相差20s内,才弹提示
                && currentMil - kickOutRecord < 20000
            ) {
                onReceiveActionLoginKickOut()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        alertDialog = null
        // Unregisters the receiver registered in onCreate so broadcasts stop reaching this
        // fragment.
        LocalBroadcastManager.getInstance(getActivity() as Context)
            .unregisterReceiver(kickoutReceiver)
    }


    private fun gotoLogin() {
        // Opens the login screen with the source tag "side_menu_logout" and a null second
        // argument.
        val intent: Intent = AccountUtils.intentForLogin(
            getActivity() as Context, null,
            false, "side_menu_logout"
        )
        getActivity()?.startActivity(intent)
    }

    companion object {
        const val TAG = "LoginManager"

        const val FRAGMENT_TAG  = "LoginKickoutFragmentTAG"

        /**
         * Adds the fragment with no container, so it has no view. commitAllowingStateLoss lets
         * this run after the activity has saved its state. Each call adds another instance under
         * the same tag.
         */
        fun initKickoutMonitor(activity: FragmentActivity) {
            val fragment = LoginKickoutFragment()
            activity.supportFragmentManager
                .beginTransaction()
                .add(fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss()
        }
    }
}
