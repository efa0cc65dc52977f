/*
 * Permission plumbing for Splash2Activity's single READ_PHONE_STATE request. The check calls
 * showPermission when the permission is held, goes through the rationale hook when the system asks
 * for one, and otherwise requests it with code 0. The result handler routes the outcome to
 * success, denied or never-ask-again.
 */
@file:JvmName("Splash2ActivityPermissionsDispatcher")

package com.dallerel.android.launch

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * The result handler matches on this code, and the request class reuses it, so all request paths
 * land in the same branch.
 */
internal const val REQUEST_SHOWPERMISSION = 0

internal val PERMISSION_SHOWPERMISSION = arrayOf(
    Manifest.permission.READ_PHONE_STATE)

fun Splash2Activity.showPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSION)) {
        showPermission()
    } else {
        // True here means the user denied before without choosing never-ask-again.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWPERMISSION)) {
            showRationaleForReadPhoneState(Splash2ActivityShowPermissionPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSION, REQUEST_SHOWPERMISSION)
        }
    }
}

fun Splash2Activity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWPERMISSION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermission()
            } else {
                // After a denial, a false rationale flag is treated as never-ask-again. A true
                // flag is treated as a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWPERMISSION)) {
                    onReadPhoneStateNeverAskAgain()
                } else {
                    onReadPhoneStateDenied()
                }
            }
        }
    }
}
