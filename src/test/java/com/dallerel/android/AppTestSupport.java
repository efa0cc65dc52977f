package com.dallerel.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallerel.android.xlbasic.XLAuthClientManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * For the app-package tests: the backend stand-in and waiting on the app's own threads.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in (once per JVM) and waits until the app, created before it was
     * up, holds an auth token from it.
     */
    public static BackendServer startBackendWithToken() throws Exception {
        return withToken(BackendServer.start());
    }

    /** Waits until the app holds an auth token of the given stand-in. */
    public static BackendServer withToken(BackendServer server) throws Exception {
        XLAuthClientManager manager = XLAuthClientManager.getInstance();
        // A token the running stand-in does not know (none yet, or one of an earlier instance)
        // is replaced.
        if (server.api().userOfToken(manager.getCurrentAuthToken()) == -1) {
            manager.refreshLoginToken();
        }
        await("auth token", () -> server.api().userOfToken(manager.getCurrentAuthToken()) != -1
                && !manager.getClient().authClient().isRequestingToken());
        return server;
    }

    /** Runs the main looper (its clock following real time) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
