/*
 * Runs ShareHelper.directShare from a blank activity. Target apps are faked by adding activities
 * and intent filters to the shadow package manager. Each share reports back through one listener,
 * which counts calls and keeps the last platform item and result code. Tests then check the intent
 * the activity was asked to start, the request code 256, the result and the toast. Some intents
 * are started off the calling thread, so tests wait for them with TestBackend.await. The APK test
 * builds a small zip as the installed APK, waits for ApkShareHelper's copy, and checks that only
 * the shared copy carries the stamped values.
 */
package com.xl.basic.share.teenpatti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.xl.basic.packing.AppPacking;
import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;
import com.xl.basic.share.teenpatti.platform.SharePlatformItem;
import com.xl.basic.update.teenpatti.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import one.library.framework.utils.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Share as jsShare drives it: ShareFactory's link info handed to ShareHelper.directShare for
 * WhatsApp, Facebook (app or web sharer) and the system chooser; a missing app; an APK share
 * stamped with AppPacking; the result back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTest {
    private static final String URL = "https://www.teenpatti.example/invite?from=share";
    private static final String TITLE = "Join me at Teen Patti";

    private Application app;
    private Activity activity;
    private ShadowPackageManager packages;
    private final AtomicReference<Integer> result = new AtomicReference<>();
    private final AtomicReference<SharePlatformItem> resultItem = new AtomicReference<>();
    private final AtomicInteger results = new AtomicInteger();
    /**
     * Shared by every test in the class. results counts calls, so a share that reports twice is
     * caught; result and resultItem keep only the latest call.
     */
    private final ShareHelper.DirectShareListener listener = (item, shareInfo, shareResult) -> {
        results.incrementAndGet();
        resultItem.set(item);
        result.set(shareResult);
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // ToastUtil gets the application here, before any share shows its success or fail toast.
        ToastUtil.init(app);
        packages = shadowOf(app.getPackageManager());
        // A plain Activity, fully set up, so it can show dialogs and start activities, which its
        // shadow records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The link info jsShare builds from the page's params. */
    private static ShareLinkInfo linkInfo(int shareStyle, String imageUrl, boolean withApk, boolean invite) {
        ServerShareInfo serverShareInfo = new ServerShareInfo();
        serverShareInfo.setShareStyle(shareStyle);
        serverShareInfo.setShareUrl(URL);
        serverShareInfo.setShareText(TITLE);
        serverShareInfo.setImageUrl(imageUrl);
        serverShareInfo.setApkName("TeenPatti");
        serverShareInfo.setIsShareWithApk(withApk);
        // The APK channel is set only when the APK goes with the share; otherwise it is empty.
        serverShareInfo.setApkChannel(withApk ? "share_channel" : "");
        return ShareFactory.createCommonShareLinkInfo(URL, TITLE, "invite_page", "", invite, serverShareInfo);
    }

    /**
     * Registers a fake activity named packageName plus .Target, with a filter for the given action
     * in the DEFAULT category and an optional MIME type and scheme. Intents ShareHelper builds for
     * that package can then resolve.
     */
    private void installApp(String packageName, String action, String dataType, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".Target");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (dataType != null) {
                filter.addDataType(dataType);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A bad MIME type is a mistake in the test itself, so it fails the test at once.
            throw new AssertionError(e);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * Peeks until the activity has recorded a start-for-result, then takes that entry off the
     * queue. Peeking leaves the entry in place while the condition is checked again and again.
     */
    private ShadowActivity.IntentForResult awaitStartedForResult() throws InterruptedException {
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void whatsAppGetsTheTextAndItsAnswerReachesTheCaller() throws Exception {
        installApp("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);

        ShareHelper.getInstance().directShare(activity, "com.whatsapp", linkInfo(0, "", false, false), listener);
        // The loading dialog is already showing when directShare returns, before the share intent
        // is started.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingProgressDialog && loading.isShowing());

        ShadowActivity.IntentForResult sent = awaitStartedForResult();
        // 256 is the request code the share uses; the onActivityResult calls below pass the same
        // code to be matched.
        assertEquals(256, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        // The text is the title and the URL on two lines.
        assertEquals(TITLE + "\n" + URL, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue("loading hidden once WhatsApp opens", !loading.isShowing());
        assertNull("no result before WhatsApp answers", result.get());

        // True because the request code belongs to the share in progress; RESULT_OK then maps to
        // success, with a success toast.
        assertTrue(ShareHelper.getInstance().onActivityResult(activity, 256, Activity.RESULT_OK, null));
        assertEquals(ShareConst.SHARE_RESULT_SUCCESS, (int) result.get());
        assertEquals("com.whatsapp", resultItem.get().getPackageName());
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookUsesTheWebSharerWithoutTheAppAndTheAppWhenInstalled() throws Exception {
        // Only a browser is present, so the share falls back to the web sharer page, with the URL
        // encoded as its u parameter.
        installApp("org.browser", Intent.ACTION_VIEW, null, "https");
        ShareHelper.getInstance().directShare(activity, ShareConst.PackageName.FACEBOOK, linkInfo(0, "", false, false), listener);
        // A plain start, not a start-for-result, so the wait uses the other queue.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(URL), web.getDataString());

        // Once the app's package is installed, the same call sends ACTION_SEND straight to it.
        installApp(ShareConst.PackageName.FACEBOOK, Intent.ACTION_SEND, "text/plain", null);
        ShareHelper.getInstance().directShare(activity, ShareConst.PackageName.FACEBOOK, linkInfo(0, "", false, false), listener);
        ShadowActivity.IntentForResult sent = awaitStartedForResult();
        assertEquals(ShareConst.PackageName.FACEBOOK, sent.intent.getPackage());
        assertEquals(TITLE + "\n" + URL, sent.intent.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook gives no share result: coming back within 3 s counts as not shared.
        ShareHelper.getInstance().onActivityResult(activity, 256, Activity.RESULT_OK, null);
        assertEquals(ShareConst.SHARE_RESULT_FAIL, (int) result.get());
        assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheSystemChooserAndReportsAtOnceWithoutToast() throws Exception {
        // A handler for ACTION_CHOOSER lets the chooser intent resolve in the test.
        installApp("android.chooser", Intent.ACTION_CHOOSER, null, null);

        ShareHelper.getInstance().directShare(activity, ShareConst.PackageName.MORE, linkInfo(0, "", false, false), listener);

        ShadowActivity.IntentForResult sent = awaitStartedForResult();
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        // The wrapped send intent carries the same text as a direct share.
        Intent target = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals(TITLE + "\n" + URL, target.getStringExtra(Intent.EXTRA_TEXT));
        // Success is already reported once the chooser is started, with no onActivityResult call.
        assertEquals(ShareConst.SHARE_RESULT_SUCCESS, (int) result.get());
        assertEquals(ShareConst.PackageName.MORE, resultItem.get().getPackageName());
        // The chooser path shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppOpensTheMarketAndCancelledShareFailsOnce() throws Exception {
        // No com.whatsapp activity is registered yet, so the share fails during the call, with no
        // platform item.
        ShareHelper.getInstance().directShare(activity, "com.whatsapp", linkInfo(0, "", false, false), listener);
        assertEquals(ShareConst.SHARE_RESULT_FAIL, (int) result.get());
        assertNull(resultItem.get());
        // A market link for the missing package is started instead.
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());

        // Closing the loading dialog ends the share with one failure, whatever WhatsApp answers.
        results.set(0);
        installApp("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);
        ShareHelper.getInstance().directShare(activity, "com.whatsapp", linkInfo(0, "", false, false), listener);
        // Cancelling the loading dialog must end the share with a failure once the looper has run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShareConst.SHARE_RESULT_FAIL, (int) result.get());
        // About 400 ms of sleeps and looper drains let any share work still pending finish, so a
        // second report would show in the count.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A late answer with the share's request code must not report again.
        ShareHelper.getInstance().onActivityResult(activity, 256, Activity.RESULT_OK, null);
        assertEquals(1, results.get());
        assertEquals(ShareConst.SHARE_RESULT_FAIL, (int) result.get());
    }

    @Test
    public void apkShareCopiesTheApkAndStampsInviteCodeAndChannel() throws Exception {
        // The installed APK (a zip) that ApkShareHelper copies.
        File source = new File(app.getFilesDir(), "base.apk");
        // A one-entry zip serves as the installed APK.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(source))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // sourceDir is set on both the package manager's package info and the application's info,
        // so code that reads either one finds the zip.
        packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = source.getPath();
        app.getApplicationInfo().sourceDir = source.getPath();
        ShareHelper.getInstance().setInviteCode("INV123");
        // Waits until ApkShareHelper reports a copy path other than the installed file, and that
        // copy exists.
        TestBackend.await(() -> {
            File copy = new File(ApkShareHelper.getInstance().getShareApkFilePath());
            return !copy.equals(source) && copy.exists();
        });
        // Sharing several files needs an app that takes ACTION_SEND_MULTIPLE for any MIME type.
        installApp("com.whatsapp", Intent.ACTION_SEND_MULTIPLE, "*/*", null);

        // share_style 2: the page's image is fetched from the host, and the APK goes with it.
        ShareHelper.getInstance().directShare(activity, "com.whatsapp",
                linkInfo(2, "https://cdn.teenpatti.example/static/share_banner.png", true, true), listener);

        ShadowActivity.IntentForResult sent = awaitStartedForResult();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        ArrayList<Uri> streams = sent.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two streams go out; the APK is the second, named from setApkName plus .apk.
        assertEquals(2, streams.size());
        for (Uri uri : streams) {
            // Every stream URI comes from the app's file provider, whose authority is the package
            // name plus .XLBasicFileProvider.
            assertEquals(app.getPackageName() + ".XLBasicFileProvider", uri.getAuthority());
        }
        assertEquals("TeenPatti.apk", streams.get(1).getLastPathSegment());

        File stamped;
        // The stamped copy is found by name anywhere under the share APK cache folder; the walk's
        // stream is closed by try-with-resources.
        try (Stream<java.nio.file.Path> files = Files.walk(ShareUtils.getShareApkCacheDir().toPath())) {
            stamped = files.map(java.nio.file.Path::toFile)
                    .filter(f -> f.getName().equals("TeenPatti.apk")).findFirst().orElse(null);
        }
        assertNotNull(stamped);
        assertEquals("the installed APK is left as it is", "none", AppPacking.getPackingParameterValue("invite_code", "none"));
        // Installed, the shared copy gives the inviter's code and the channel.
        app.getApplicationInfo().sourceDir = stamped.getPath();
        // With sourceDir on the shared copy, packing reads give the invite code set earlier and
        // the channel from linkInfo.
        assertEquals("INV123", AppPacking.getPackingParameterValue("invite_code", "none"));
        assertEquals("share_channel", AppPacking.getPackingParameterValue("channel", "none"));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(stamped)) {
            assertNotNull("still a valid APK", zip.getEntry("AndroidManifest.xml"));
        }
    }
}
