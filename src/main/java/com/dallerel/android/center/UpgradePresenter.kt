/*
 * Drives the update check and keeps its result in step with the screen's lifecycle. checkAppUpdate
 * stores the context, sets up UpdateModule, registers the broadcast receiver and starts a new
 * task. That task's success callback either shows the dialog at once or parks the result until the
 * next resume. The lifecycle callbacks only run once this object is added as an observer of the
 * screen's lifecycle. onActivityDestroy unregisters the receiver, detaches the task and clears the
 * state, so later callbacks find nothing to act on.
 */
package com.dallerel.android.center

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dallerel.android.xlbasic.AppBasicInfo
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.client.BaseNetworkClient
import com.xl.basic.update.teenpatti.BuildConfig as UpdateBuildConfig
import com.xl.basic.update.teenpatti.UpdateInfo
import com.xl.basic.update.teenpatti.UpdateModule
import com.xl.basic.update.teenpatti.UpgradeTask
import com.xl.basic.update.teenpatti.UpgradeTaskImpl
import com.xl.basic.update.teenpatti.ui.UpdateDialogActivity

import org.cocos2dx.lua.AppApplication

/**
 * The automatic app update check of a hall screen. checkAppUpdate sets up UpdateModule and asks
 * the server; an update the server wants shown opens the update dialog while the screen is
 * resumed. Until the screen is destroyed it also follows the update broadcasts: a pre-downloaded
 * APK ready to install opens UpdateDialogActivity, and a refused forced update ends the app.
 */
open class UpgradePresenter : LifecycleObserver {

    /**
     * Kept until destroy: the dialog needs it, and the receiver is unregistered through its
     * application context.
     */
    private var mContext: Context? = null
    /**
     * The current check; onSuccess compares against it by identity, so results from an older or
     * detached task are dropped.
     */
    private var mUpgradeTask: UpgradeTask? = null
    /**
     * Holds only the latest result that arrived while paused; a newer one overwrites it.
     */
    private var mPendingUpdateInfo: UpdateInfo? = null
    /**
     * False until the first resume, so a result that arrives before then is parked rather than
     * shown.
     */
    private var mIsResumed = false
    /**
     * Non-null while registered; repeated checkAppUpdate calls reuse it instead of registering a
     * second receiver.
     */
    private var mUpdateReceiver: BroadcastReceiver? = null

    fun checkAppUpdate(context: Context) {
        mContext = context
        UpdateModule.getInstance().init(
            AppBasicInfo.getVersionCode(),
            TPAuthApiUri(API_CHECK_UPDATE).toString(),
            UpdateBuildConfig.UPDATE_GP_MODE
        )
        registerUpdateReceiver(context)

        val upgradeTask = UpdateModule.getInstance().newUpgradeTask(false)
        mUpgradeTask = upgradeTask
        upgradeTask.start(object : UpgradeTask.UpgradeCheckListener {
            override fun onSuccess(updateInfo: UpdateInfo) {
                // A newer check (or the screen's end) replaces this one.
                if (mUpgradeTask !== upgradeTask) {
                    return
                }
                if (mIsResumed) {
                    showUpdateDialog(updateInfo)
                } else {
                    mPendingUpdateInfo = updateInfo
                }
            }

            override fun onFail(errorInfo: BaseNetworkClient.ErrorInfo) {
                XLLog.d(TAG, "checkAppUpdate - onFail: $errorInfo")
            }
        })
    }

    private fun showUpdateDialog(updateInfo: UpdateInfo) {
        // Null after onActivityDestroy, so a late call shows nothing.
        val context = mContext ?: return
        if (AndroidUtil.isActivityFinishingOrDestroyed(context)) {
            return
        }
        mUpgradeTask?.showDialogIfForceUpgrade(context, updateInfo, null)
    }

    private fun registerUpdateReceiver(context: Context) {
        if (mUpdateReceiver != null) {
            return
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    UpgradeTask.ACTION_SHOW_UPDATE_DIALOG -> {
                        // A broadcast without the extra is ignored.
                        val updateInfo: UpdateInfo? = intent.getParcelableExtra(UpgradeTask.EXTRA_UPDATE_INFO)
                        if (updateInfo != null) {
                            UpdateDialogActivity.start(updateInfo)
                        }
                    }
                    UpgradeTask.ACTION_FORCE_UPDATE_KILL_PROCESS -> AppApplication.killMyself()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(UpgradeTask.ACTION_SHOW_UPDATE_DIALOG)
        filter.addAction(UpgradeTask.ACTION_FORCE_UPDATE_KILL_PROCESS)
        // Registered on the application context's manager; onActivityDestroy must unregister
        // through the same manager.
        LocalBroadcastManager.getInstance(context.applicationContext).registerReceiver(receiver, filter)
        mUpdateReceiver = receiver
    }

    /**
     * Empty hooks that subclasses may override for their own lifecycle work.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onActivityCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onActivityResume() {
        mIsResumed = true
        // A result that came while the screen was away is shown now.
        val pending = mPendingUpdateInfo ?: return
        // Cleared before showing, so a later resume does not show the same result again.
        mPendingUpdateInfo = null
        showUpdateDialog(pending)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onActivityPause() {
        mIsResumed = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onActivityDestroy() {
        mUpdateReceiver?.let { receiver ->
            mContext?.let {
                LocalBroadcastManager.getInstance(it.applicationContext).unregisterReceiver(receiver)
            }
        }
        mUpdateReceiver = null
        (mUpgradeTask as? UpgradeTaskImpl)?.clearListeners()
        // With the field null, any success callback still arriving fails the identity check and is
        // dropped.
        mUpgradeTask = null
        mPendingUpdateInfo = null
        mContext = null
    }

    companion object {
        private const val TAG = "UpgradePresenter"

        /** The update check, on the product API host. */
        const val API_CHECK_UPDATE = "/api/upgrade/v1/app/check"
    }
}
