/*
 * The PermissionRequest passed to the rationale hook. proceed re-requests with the same array and
 * code, so the result reaches the dispatcher's branch. cancel goes to the denied handler.
 */
package com.dallerel.android.launch

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class Splash2ActivityShowPermissionPermissionRequest(target: Splash2Activity) : PermissionRequest {
    /**
     * Weak, so a pending request does not keep the activity alive. If the activity has been
     * collected, both methods return without doing anything.
     */
    private val weakTarget: WeakReference<Splash2Activity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSION, REQUEST_SHOWPERMISSION)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onReadPhoneStateDenied()
    }
}
