package com.xl.basic.update.teenpatti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallerel.android.xlbasic.TPAuthApiUri;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.network.client.BaseNetworkClient;
import com.xl.basic.update.teenpatti.download.UpgradeDownloader;
import com.xl.basic.update.teenpatti.ui.UpdateDialogFragment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * App update against the backend stand-in: the check, the dialog, the APK download with its md5
 * check and the install intent, "no update" (6111), a wrong md5, GP mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateTest {
    /** The update-check path that UpgradePresenter gives UpdateModule.init. */
    private static final String API_CHECK_UPDATE = "/api/upgrade/v1/app/check";

    private Application app;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the activity is built, so the cleared FileProvider roots and update cache
        // folder already point at this test's folders when a download begins.
        TestBackend.start(app);
        // Each test starts by sending the app's own version; only the no-update test overrides it.
        TestBackend.sVersionCode = null;
        // setup() takes the activity through create, start and resume, so a dialog fragment can be
        // added to it.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Dismissing the dialog takes its download listener off the shared downloader.
        controller.pause().stop().destroy();
        TestBackend.sVersionCode = null;
    }

    /**
     * Sets up UpdateModule with the check path and the GP flag, starts one upgrade task and blocks
     * until onSuccess fills result. A failure callback fails the test with an AssertionError
     * instead of leaving await to time out. The task is returned because showDialog needs the same
     * task that made the check.
     */
    private UpgradeTask check(boolean gpMode, AtomicReference<UpdateInfo> result) throws Exception {
        UpdateModule.getInstance().init(1, new TPAuthApiUri(API_CHECK_UPDATE).toString(), gpMode);
        UpgradeTask task = UpdateModule.getInstance().newUpgradeTask(true);
        task.start(new UpgradeTask.UpgradeCheckListener() {
            @Override
            public void onSuccess(UpdateInfo updateInfo) {
                result.set(updateInfo);
            }

            @Override
            public void onFail(BaseNetworkClient.ErrorInfo errorInfo) {
                throw new AssertionError("check failed: " + errorInfo);
            }
        });
        // await keeps idling the main looper, so a callback posted there still runs; it fails with
        // "timed out" after 15 s.
        TestBackend.await(() -> result.get() != null);
        return task;
    }

    /**
     * Asks the task to show its dialog, idles the looper so the fragment transaction commits, then
     * finds the fragment by tag; it returns null when no dialog was added, as in the no-update
     * case.
     */
    private UpdateDialogFragment showDialog(UpgradeTask task, UpdateInfo info) {
        task.showDialogIfForceUpgrade(activity, info, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (UpdateDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UpdateDialogFragment.FRAGMENT_TAG_UPDATE_DIALOG);
    }

    private TextView confirmButton(UpdateDialogFragment dialog) {
        // getView() only has content after the idle in showDialog has created the dialog's view.
        return dialog.getView().findViewById(R.id.tv_confirm_btn);
    }

    @Test
    public void updateShowsDialogAndDownloadedApkGoesToInstallerThroughFileProvider() throws Exception {
        AtomicReference<UpdateInfo> result = new AtomicReference<>();
        UpgradeTask task = check(false, result);
        UpdateInfo info = result.get();
        assertTrue(info.hasUpgrade());
        assertEquals("3020600", info.getTargetVersion());
        assertTrue(UpdateModule.getInstance().hasUpdate());

        UpdateDialogFragment dialog = showDialog(task, info);
        assertNotNull("update dialog shown", dialog);
        assertEquals("New version", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Update", confirmButton(dialog).getText().toString());

        confirmButton(dialog).performClick();
        // The md5 and path assertions below only hold once the download has finished.
        TestBackend.await(info::isApkDownloaded);

        File apk = new File(info.getApkDownloadPath());
        assertEquals(info.getApkMD5(), HashUtils.md5(apk));
        // The path stored in the info must equal the one UpgradeDownloader derives, so later
        // lookups find the same file.
        assertEquals(UpgradeDownloader.getApkDownloadPath(info), apk.getAbsolutePath());
        // After the download the same button switches its label from Update to the install text.
        assertEquals(app.getString(R.string.upgrade_dialog_install), confirmButton(dialog).getText().toString());

        // getNextStartedActivity pops the oldest started intent, so this is the first activity
        // launched in this test.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".XLBasicFileProvider", uri.getAuthority());
        assertEquals(apk.getName(), uri.getLastPathSegment());
        // Without the read grant the installer could not open the content uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Shows a dialog, dismisses it, then downloads from a second one; exactly one install intent
     * must follow, which would fail if the first dialog's listener were still on the shared
     * downloader.
     */
    @Test
    public void aClosedDialogLeavesNoDownloadListenerSoOneDownloadInstallsOnce() throws Exception {
        AtomicReference<UpdateInfo> result = new AtomicReference<>();
        UpgradeTask task = check(false, result);
        UpdateInfo info = result.get();
        showDialog(task, info).dismiss();
        // Lets the dismissal complete before a new dialog is looked up under the same tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        confirmButton(showDialog(task, info)).performClick();
        TestBackend.await(info::isApkDownloaded);

        assertNotNull("install intent", shadowOf(app).getNextStartedActivity());
        // A second queued intent would mean a stale listener also reacted to the finished
        // download.
        assertNull("only the open dialog installs", shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds its own UpdateInfo with the served URL but a different md5, so the download succeeds
     * while the md5 check fails.
     */
    @Test
    public void apkWithWrongMd5IsDeletedAndOffersRetryWithoutInstall() throws Exception {
        AtomicReference<UpdateInfo> served = new AtomicReference<>();
        UpgradeTask task = check(false, served);
        // The served APK, announced with another md5.
        JSONObject data = new JSONObject()
                .put("upgrade_type", UpdateInfo.UPGRADE_MODE_RECOMMEND)
                .put("target_version", "98")
                .put("download_url", served.get().getUrl())
                .put("md5", "0123456789abcdef0123456789abcdef");
        UpdateInfo info = UpdateInfo.parse(true, data);

        UpdateDialogFragment dialog = showDialog(task, info);
        confirmButton(dialog).performClick();
        // Checked right after the click, before any looper idle, so the button must be disabled at
        // once.
        assertFalse("disabled while downloading", confirmButton(dialog).isEnabled());
        // The button coming back enabled marks the end of the failed attempt.
        TestBackend.await(() -> confirmButton(dialog).isEnabled());

        assertEquals(app.getString(R.string.upgrade_dialog_retry), confirmButton(dialog).getText().toString());
        assertFalse(info.isApkDownloaded());
        // The mismatched file must be removed from disk, not just left unflagged.
        assertFalse(new File(UpgradeDownloader.getApkDownloadPath(info)).exists());
        assertNull("nothing to install", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noUpdate6111ShowsToastAndNoDialog() throws Exception {
        TestBackend.sVersionCode = "3020600";
        AtomicReference<UpdateInfo> result = new AtomicReference<>();
        UpgradeTask task = check(false, result);
        assertFalse(result.get().hasUpgrade());
        assertFalse(UpdateModule.getInstance().hasUpdate());

        // No fragment is added, so showDialog returns null and a toast is shown instead.
        assertNull(showDialog(task, result.get()));
        assertEquals(app.getString(R.string.upgrade_toast_no_upgrade), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpModeConfirmOpensTheStoreInsteadOfDownloading() throws Exception {
        AtomicReference<UpdateInfo> result = new AtomicReference<>();
        UpgradeTask task = check(true, result);
        UpdateDialogFragment dialog = showDialog(task, result.get());

        confirmButton(dialog).performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // The click started no download.
        assertFalse(UpdateManager.getInstance().isDownloading());
        assertTrue("the button stays as it was", confirmButton(dialog).isEnabled());
    }
}
