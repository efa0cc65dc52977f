/*
 * Checks the rule that decides whether a game archive version is accepted, and then the full
 * install path of the platform archive. The second test starts GameDownloader with a callback and
 * polls until onComplete has stored its JSON result. It then checks that startUri names a real
 * file and that the upgrade info saved for the archive has not expired. Finally it checks that
 * GameAssetsManager now maps the embedded asset URI of index.html to that file.
 */
package com.dallerel.android.core.games.downloader;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.core.games.protocol.CallbackFunctionWrap;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game archive check: version rule, then upgrade info, download and unzip of the platform
 * archive from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameArchiveTest {

    @Test
    public void versionIsCompatibleWithinTheMajorPartWhenNotOlder() {
        // The pairs show the second value may equal or exceed the first within the same major
        // part: 10203 then 10500 passes, 10500 then 10203 fails, and 10500 then 20000 fails.
        assertTrue(GameArchiveUtils.isVersionCompatible(10203, 10500));
        assertTrue(GameArchiveUtils.isVersionCompatible(1, 1));
        assertFalse("older archive", GameArchiveUtils.isVersionCompatible(10500, 10203));
        assertFalse("other major part", GameArchiveUtils.isVersionCompatible(10500, 20000));
    }

    @Test
    public void platformArchiveIsDownloadedUnzippedAndServedInsteadOfTheEmbeddedOne() throws Exception {
        AppTestSupport.startBackendWithToken();
        String archive = GameEmbedInfo.ARCHIVE_PLATFORM;
        AtomicReference<JSONObject> done = new AtomicReference<>();

        // onComplete may run on another thread; the AtomicReference makes its result visible to
        // the polling test thread.
        GameDownloader.INSTANCE.startGameDownload(archive, null, new CallbackFunctionWrap() {
            @Override
            public void onComplete(JSONObject result) {
                done.set(result);
            }

            @Override
            public void onProgress(JSONObject result) {
            }
        });
        await("the archive install", () -> done.get() != null);

        JSONObject result = done.get();
        assertTrue(result.toString(), result.getBoolean("isSuccess"));
        // startUri is a file URI, so its path is enough to find the unpacked page on disk.
        File page = new File(Uri.parse(result.getString("startUri")).getPath());
        assertTrue(page + " unzipped", page.isFile());
        ArchiveUpgradeInfo saved = GameArchiveUtils.loadArchiveUpgradeInfo(archive);
        assertTrue("the upgrade answer is kept", saved != null && !saved.isExpired());
        Uri embedded = Uri.parse(GameEmbedInfo.ASSET_URI_PLATFORM + "web-mobile/index.html");
        // Asking for the embedded index.html must now give the downloaded file's URI, so pages
        // load the new archive instead of the bundled one.
        assertEquals(Uri.fromFile(page), GameAssetsManager.getInstance().transformAssetUri(embedded));
    }
}
