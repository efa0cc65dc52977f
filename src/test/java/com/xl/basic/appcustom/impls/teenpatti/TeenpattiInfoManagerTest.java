/*
 * Builds a minimal zip, points the application's sourceDir at it, and checks that
 * TeenpattiInfoManager's channel changes from the build channel to the one AppPacking stamps into
 * that file. It also checks that a second stamp removing invite_code keeps the stamped channel,
 * and that stamping leaves the zip's own entry intact.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.packing.AppPacking;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeenpattiInfoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void channelStampedIntoTheApkOverridesTheBuildChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XLApplicationBase.init(app);
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        // The packing values read later come from the file at sourceDir, so it must point at the
        // zip before any read.
        app.getApplicationInfo().sourceDir = apk.getPath();
        TeenpattiInfoManager manager = TeenpattiInfoManager.getInstance();
        manager.setBuildConfigChannel("build_channel");
        // Nothing is stamped yet, so the build channel is reported.
        assertEquals("build_channel", manager.getChannelId());

        assertTrue(AppPacking.createApkPackingEditor(apk)
                .putValue("invite_code", "abc").putValue("channel", "share_channel").apply());
        // A second stamp keeps the earlier values it does not change; null removes a value.
        assertTrue(AppPacking.createApkPackingEditor(apk).putValue("invite_code", null).apply());

        assertEquals("share_channel", manager.getChannelId());
        assertEquals("", AppPacking.getPackingParameterValue("invite_code", ""));
        try (ZipFile zip = new ZipFile(apk)) {
            // The classes.dex entry still holds its 3 bytes after two stamps.
            assertEquals(3, zip.getEntry("classes.dex").getSize());
        }
    }
}
