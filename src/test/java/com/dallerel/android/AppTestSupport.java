package com.dallerel.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.dallerel.android.core.account.login.TPLoginActivity2;
import com.dallerel.android.xlbasic.XLAuthClientManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;
import wendu.dsbridge.DSBrdigeLikeImpl;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the app-package tests: the backend stand-in and waiting on the app's own threads.
 */
public final class AppTestSupport {

    /**
     * Static helpers only; never instantiated.
     */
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
        // The wait also requires that no token request is still in flight. Otherwise a refresh
        // already under way could replace the token right after this returns.
        await("auth token", () -> server.api().userOfToken(manager.getCurrentAuthToken()) != -1
                && !manager.getClient().authClient().isRequestingToken());
        return server;
    }

    /** A test body that may throw. */
    public interface Body {
        void run() throws Exception;
    }

    /**
     * Runs body against a stand-in on the shared one's port whose data is a copy of the stand-in's
     * with regex replaced in the data file name (the app holding a token of it), then brings the
     * usual stand-in back, so later tests find it.
     */
    public static void withBackendData(String name, String regex, String replacement, Body body)
            throws Exception {
        BackendServer changed = restartBackendWith(name, regex, replacement);
        try {
            body.run();
        } finally {
            changed.stop();
            startBackendWithToken();
        }
    }

    private static BackendServer restartBackendWith(String name, String regex, String replacement)
            throws Exception {
        Path from = Paths.get(System.getProperty("backend.data"));
        Path to = Files.createTempDirectory("backend-data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target);
                }
            }
        }
        Path changed = to.resolve(name);
        String data = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
        // Only the first match is replaced. A regex that matches nothing leaves the file as it
        // was, and the body then runs on the usual data.
        Files.write(changed, data.replaceFirst(regex, replacement).getBytes(StandardCharsets.UTF_8));
        BackendServer shared = BackendServer.start();
        int port = shared.port();
        shared.stop();
        return withToken(BackendServer.start(port, to.toFile(),
                new File(System.getProperty("backend.keystore"))));
    }

    /** Taps the given button of the login screen and waits until the login closes the screen. */
    public static void loginFromTheLoginScreen(int button) throws InterruptedException {
        TPLoginActivity2 login = Robolectric.buildActivity(TPLoginActivity2.class).setup().get();
        login.findViewById(button).performClick();
        await("the login screen to close", login::isFinishing);
    }

    /** The last shown dialog of the type, or null (the stand-in may have raised others too, e.g. an update offer). */
    public static <T extends Dialog> T lastShownDialog(Class<T> type) {
        // Keeps overwriting, so the last match wins. The result is null if no shown dialog has the
        // type.
        T last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown)) {
                last = type.cast(shown);
            }
        }
        return last;
    }

    /** The page calls method(data) of its bridge; returns what the call returned. */
    public static JSONObject call(WebView webView, String method, Object data, String callback) throws Exception {
        DSBrdigeLikeImpl.InnerJavascriptInterface bridge =
                (DSBrdigeLikeImpl.InnerJavascriptInterface) shadowOf(webView).getJavascriptInterface("_dsbridge");
        JSONObject args = new JSONObject().put("data", data);
        if (callback != null) {
            args.put("callback", callback);
        }
        // The bridge returns its result as a JSON string.
        JSONObject ret = new JSONObject(bridge.call(method, args.toString()));
        // Runs what the call posted to the main thread (such as the callback's script) before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** The answer the page's callback function got last. */
    public static JSONObject answer(WebView webView, String callback) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String head = "try{window[\"" + callback + "\"](";
        assertTrue(script, script.startsWith(head));
        // The argument is taken from just after the head up to the first ")}finally{".
        return new JSONObject(script.substring(head.length(), script.indexOf(")}finally{")));
    }

    /** Runs the main looper (its clock following real time) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The looper clock is advanced by 20 ms for each 20 ms slept. Delayed main-thread work
            // then fires about when it would in real time, while background threads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
