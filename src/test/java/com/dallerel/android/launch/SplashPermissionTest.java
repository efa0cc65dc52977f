/*
 * Drives Splash2Activity through a refused READ_PHONE_STATE request. denyOnce sets whether a
 * rationale should be shown, launches the splash and takes the permission request it made. It then
 * feeds a denial back through onRequestPermissionsResult and idles the main looper so the splash
 * can show its dialog, after which confirm clicks that dialog's confirm button. With a rationale
 * the splash asks again; without one, as after "never ask again", it opens the system settings.
 */
package com.dallerel.android.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.xl.basic.xlui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The splash's permission branches: a denial asks again, "never ask again" sends the user to settings. */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private Splash2Activity denyOnce(boolean rationale) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(PHONE, rationale);
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        splash.onRequestPermissionsResult(request.requestCode, new String[] {PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Idling lets work posted by the result handler run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dlg_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedAsksAgainFromTheDialog() {
        Splash2Activity splash = denyOnce(true);
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        confirm();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // Reference inequality shows that a new request was made, rather than the first one being
        // read again.
        assertTrue(again != first);
        assertEquals(PHONE, again.requestedPermissions[0]);
    }

    @Test
    public void neverAskAgainOpensTheSystemSettings() {
        Splash2Activity splash = denyOnce(false);
        confirm();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }
}
