/*
 * A launch activity that hides the system bars, registers itself with ActivityHolder and then
 * gates startup on READ_PHONE_STATE through the dispatcher extension functions. Once the
 * permission is held or granted, showPermission runs the app's post-permission init and asks
 * InstallReferrerHelper for an AB plan config, and the callback picks one of two routing methods.
 * Both routing methods try to turn the launch intent's data URI into a jump intent through
 * LaunchDispatch, use a fallback target when that fails, and report the startup type. Denial only
 * shows a dialog, and no routing follows.
 */
package com.dallerel.android.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import com.dallerel.android.app.AppInitiator
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.features.ChannelFeatures
import com.dallerel.android.main.MainActivityManager
import com.dallerel.android.report.AppReporter
import com.dallerel.android.util.AndroidUtils
import com.dallerel.android.util.AppUtil
import com.xl.basic.coreutils.log.XLLog
import one.library.basektx.utils.ActivityHolder
import org.cocos2dx.javascript.GameActivity
import permissions.dispatcher.PermissionRequest

class Splash2Activity : Activity() {

    val TAG = Splash2Activity::class.java.simpleName

    /**
     * Intent extra key for the startup type. Both routing methods read it with a default of -1 and
     * pass it to AppReporter.
     */
    val EXTRA_STARTUP_TYPE = "extra_startup_type"

    /**
     * The permission check runs last, after holder registration and preloadInstallReferrer.
     * requestABPlanConfig is reached only after showPermission, so it always follows the preload
     * call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is called before any content is added, which requestWindowFeature requires. This
        // activity never sets a content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        AndroidUtils.setStatusBarVisible(this, false)
        AndroidUtils.hideNavigationBar(this)
        ActivityHolder.getInstance().addActivity(this)
        InstallReferrerHelper.preloadInstallReferrer(this)
        showPermissionWithPermissionCheck()
    }

    /**
     * Pairs with addActivity in onCreate, so the holder does not keep this activity after it is
     * destroyed.
     */
    override fun onDestroy() {
        ActivityHolder.getInstance().removeActivity(this)
        super.onDestroy()
    }

    /**
     * This is the success target of the permission flow. The dispatcher calls it when
     * READ_PHONE_STATE is already held or has just been granted.
     */
    fun showPermission() {
        XLLog.d(TAG, "====showPermission")
        AppInitiator.onInitInLaunchAfterPermissionGranted()
        handleJumpIntentByInstallReferrer()

    }

    /**
     * Called before finish() so that the fade animations apply to the transition away from this
     * screen.
     */
    private fun finishSelf() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * No rationale is shown. proceed() re-issues the system request straight away with the same
     * request code.
     */
    fun showRationaleForReadPhoneState(request: PermissionRequest) {
        XLLog.d(TAG, "showRationaleForReadPhoneState ")
        request.proceed()
    }

    fun onReadPhoneStateDenied() {
        XLLog.d(TAG, "onReadPhoneStateDenied ")
        AppUtil.showReadPhoneStateDialog(this)
    }

    /**
     * Same dialog as the plain denial, but with the flag set to true for the never-ask-again case.
     */
    fun onReadPhoneStateNeverAskAgain() {
        XLLog.d(TAG, "onReadPhoneStateNeverAskAgain ")
        AppUtil.showReadPhoneStateDialog(this, true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        XLLog.d(TAG, "onRequestPermissionsResult ")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument call resolves to the dispatcher extension, not to this three-parameter
        // override, so it does not recurse.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun handleJumpIntentByInstallReferrer() {
        InstallReferrerHelper.requestABPlanConfig(this, object : InstallReferrerHelper.ABPlanCallback {
            override fun onGetABPlanConfig(isCashPlan: Boolean, subChannel: String?, referrer: String?) {
                // 根据AB计划执行相应逻辑
                if (isCashPlan) {
                    // 执行 CashPlanA 的逻辑
                    handleJumpIntent()
                } else {
                    // 执行 GPPlanB 的逻辑
                    handleJumpIntentForGPPlanB()
                }
            }
        })
    }

    /**
     * Plan B fallback starts GameActivity directly, without the token check or login. Example: no
     * data URI and no extra, so GameActivity opens and -1 is reported.
     */
    private fun handleJumpIntentForGPPlanB() {
        val startupType = intent.getIntExtra(EXTRA_STARTUP_TYPE, -1)
        val uri = intent.data
        if (uri != null) {
            val jumpIntent = LaunchDispatch.resolveJumpIntent(this, uri, intent)
            if (jumpIntent != null) {
                startJumpIntentWithLogin(jumpIntent)
                // -1 becomes 2 only when a deep link resolves. With an explicit extra such as 1,
                // that value is reported unchanged.
                AppReporter.reportAppStartUp(if (startupType == -1) 2 else startupType)
                return
            }
        }
        startActivity(Intent(this, GameActivity::class.java))
        finishSelf()
        AppReporter.reportAppStartUp(startupType)
    }

    /**
     * Cash-plan routing: the fallback also goes through the login check and targets
     * MainActivityManager's main class, which is GameHallActivity at present.
     */
    private fun handleJumpIntent() {
        val startupType = intent.getIntExtra(EXTRA_STARTUP_TYPE, -1)
        val uri = intent.data
        if (uri != null) {
            val jumpIntent = LaunchDispatch.resolveJumpIntent(this, uri, intent)
            if (jumpIntent != null) {
                startJumpIntentWithLogin(jumpIntent)
                AppReporter.reportAppStartUp(if (startupType == -1) 2 else startupType)
                return
            }
        }
        startJumpIntentWithLogin(Intent(this, MainActivityManager.currentMainActivityClass()))
        AppReporter.reportAppStartUp(startupType)
    }

    /**
     * The !! throws if the account manager is null. The Runnable runs once the token refresh check
     * completes. A valid login starts the target and requests invite info; otherwise a login
     * intent wrapping the target is started.
     */
    private fun startJumpIntentWithLogin(jumpIntent: Intent?) {
        val accountManager = GameCoreModule.getInstance().accountManager!!
        accountManager.checkAndWaitTokenRefresh(Runnable {
            if (accountManager.hasLoginUserAndTokenValid()) {
                XLLog.d(TAG, "startJumpIntentWithLogin - needLogin = false")
                startActivity(jumpIntent)
                accountManager.loginManager.requestUserInviteInfo(false)
            } else {
                XLLog.d(TAG, "startJumpIntentWithLogin - needLogin = true")
                startActivity(
                    AccountUtils.intentForLoginLaunch(
                        this,
                        jumpIntent,
                        true,
                        ChannelFeatures.isAutoGuestLogin(),
                        "install_first_open"
                    )
                )
            }
            // Finishing happens inside the callback, so the splash stays open until one of the two
            // activities has been started.
            finishSelf()
        })
    }
}
