package com.xl.basic.update.teenpatti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallerel.android.xlbasic.XLAuthClientManager;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.update.teenpatti.download.UpgradeDownloader;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The backend stand-in and the app's network client for the update and share tests: the client
 * is started once per JVM, with a header hook that lets a test present another app version.
 */
public final class TestBackend {
    /** Sent as Version-Code instead of the app's own when set. */
    public static volatile String sVersionCode;
    /**
     * Read and written only under the TestBackend class lock in start.
     */
    private static boolean sClientStarted;

    private TestBackend() {
    }

    public static BackendServer start(Application app) throws Exception {
        BackendServer server = BackendServer.start();
        XLApplicationBase.init(app);
        // Done on every call, before this test's code resolves file-provider roots or the update
        // folder.
        forgetEarlierTestsFolders();
        synchronized (TestBackend.class) {
            if (!sClientStarted) {
                sClientStarted = true;
                ThunderNetworkClient.setDeviceIdProvider(() -> "device-update-share");
                // The hook runs on each request's headers. sVersionCode is read each time, so a
                // test may change it after start.
                ThunderNetworkClient.initFor(app, headers -> {
                    if (sVersionCode != null) {
                        headers.put("Version-Code", sVersionCode);
                    }
                    return headers;
                });
                ThunderNetworkClient.refreshApiResolveConfig();
                ThunderNetworkClient.refreshAuthToken(false, true);
            }
        }
        XLAuthClientManager manager = XLAuthClientManager.getInstance();
        // Waits until a token is held and no token request is in flight, so tests do not race the
        // first fetch.
        await(() -> !manager.getCurrentAuthToken().isEmpty()
                && !manager.getClient().authClient().isRequestingToken());
        return server;
    }

    /**
     * Robolectric gives every test new app folders, while statics live on: the file provider's
     * roots and the update cache folder would still name an earlier test's folders.
     */
    private static void forgetEarlierTestsFolders() throws Exception {
        // FileProvider keeps its roots in a private static map, reached by reflection and cleared
        // under the map's own lock.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        Map<?, ?> cache = (Map<?, ?>) roots.get(null);
        synchronized (cache) {
            cache.clear();
        }
        Field updateDir = UpgradeDownloader.class.getDeclaredField("sUpdateCacheDir");
        updateDir.setAccessible(true);
        // Cleared so the update cache folder is not taken from an earlier test.
        updateDir.set(null, null);
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle, so callbacks queued along with the condition have run before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
