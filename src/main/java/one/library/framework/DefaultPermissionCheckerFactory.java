/*
 * Default permission checks used when init() receives no checker: one method requires every
 * permission in a group to be granted, the other two report whether any permission in the group
 * warrants a rationale, for an Activity or for a Fragment.
 */
package one.library.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

/**
 * 对一组权限的校验类
 *
 */
class DefaultPermissionCheckerFactory extends PermissionCheckerFactory {
    /**
     * 确认权限组是否全部授权。空权限组视为已授权
     *
     * @param context     上下文Context
     * @param permissions 权限数组
     */
    @Override
    public boolean hasSelfPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // Stops at the first permission not granted; e.g. {CAMERA granted, RECORD_AUDIO denied}
        // returns false on the second entry.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 确认权限是否有权申请(on activity).
     *
     * @param activity    容器Activity
     * @param permissions 权限组
     * @return boolean true是(允许申请) false否(不允许申请)。空权限组时为true
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(Activity activity,
                                                        String... permissions) {
        if (null == permissions || permissions.length == 0) {
            return true;
        }
        // Returns true as soon as one permission needs a rationale, so the group is reported true
        // if any member is; false only when no member does.
        for (String permission : permissions) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 确认权限是否有权申请(on fragment).
     *
     * @param fragment    容器Fragment
     * @param permissions 权限组
     * @return boolean true是 false否。空权限组时为true
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(Fragment fragment,
                                                        String... permissions) {

        if (null == permissions || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            // Same any-match rule as the Activity variant, but the question is put to the Fragment
            // itself.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
