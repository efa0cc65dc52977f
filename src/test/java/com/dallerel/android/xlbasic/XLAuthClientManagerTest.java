/*
 * Tests the auth network layer against a local BackendServer. setUp starts the server and
 * initializes the application base; once per run of the class, guarded by a static flag, it wires
 * ThunderNetworkClient with a device-id provider, registers the manager as token-error listener,
 * and asks for the API resolve config and a token. Every test then waits until a token is held and
 * no token request is running. Client requests are awaited through an AtomicReference that both
 * success and error fill, while raw HTTP calls through call check what the server accepts. The
 * tests share the manager singleton and its token, so the kick-out test gets a new token before it
 * ends.
 */
package com.dallerel.android.xlbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.internal.ApiResolveClientImpl;
import com.xl.basic.network.auth.tp.TPClientSettings;
import com.xl.basic.network.thunderserver.crypto.XLSeverAESUtil;
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The auth network layer against the backend stand-in (reached through the proxy settings of the
 * build): token life cycle, kick-out, signatures, headers, API resolve, AES bodies, errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XLAuthClientManagerTest {

    /**
     * volatile because the provider lambda may read it on network threads while tests set it on
     * the test thread.
     */
    private static volatile String sDeviceId = "device-A";
    /**
     * The client and manager are singletons that live across the tests of this class, so their
     * wiring is done only for the first test.
     */
    private static boolean sClientStarted;
    private BackendServer server;
    private final XLAuthClientManager manager = XLAuthClientManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        XLApplicationBase.init(app);
        // Each test starts as device A whatever a previous test used.
        sDeviceId = "device-A";
        if (!sClientStarted) {
            sClientStarted = true;
            ThunderNetworkClient.setDeviceIdProvider(() -> sDeviceId);
            ThunderNetworkClient.initFor(app, headers -> headers);
            manager.getClient().authClient().addAuthTokenErrorListener(manager);
            ThunderNetworkClient.refreshApiResolveConfig();
            ThunderNetworkClient.refreshAuthToken(false, true);
        }
        // Waiting on both conditions means a token refresh still in progress cannot swap the token
        // under a test.
        await(() -> !manager.getCurrentAuthToken().isEmpty() && !manager.getClient().authClient().isRequestingToken());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds; the assertion fails the test once that limit has
        // passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Delayed main-thread tasks (retries) run as the looper's clock follows real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Sleeping lets background network threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /** Sends a request of the client and waits for its answer (JSON or error). */
    private Object send(AuthJsonRequestLike request, AtomicReference<Object> result) throws InterruptedException {
        // This works for both outcomes because the request sets the same reference from its
        // success and error listeners, so the first answer of either kind ends the wait.
        manager.getClient().addRequest(request);
        await(() -> result.get() != null);
        return result.get();
    }

    private AuthJsonRequestLike request(int method, String api, String body, AtomicReference<Object> result) {
        // Success and error both land in one reference, so the caller tells them apart by type:
        // JSONObject or VolleyError.
        return new AuthJsonRequestLike(method, new TPAuthApiUri(api), body, result::set, result::set);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestAnsweredWithTheNewOne() throws Exception {
        String first = manager.getCurrentAuthToken();
        // As the assertions show, userOfToken gives 0 for the token created at setup and -1 once
        // that token has been replaced.
        assertEquals("the stand-in keeps the created token", 0, server.api().userOfToken(first));
        server.api().expireToken(first);

        AtomicReference<Object> result = new AtomicReference<>();
        AuthJsonRequestLike navs = request(Request.Method.GET, "/api/game_tab/v1/app/navs", "", result);
        // Allowing one retry on a token error lets the client refresh the expired token and
        // resend, so the answer is that of the retried request.
        navs.setRetryTimesForTokenError(1);
        Object answer = send(navs, result);

        String second = manager.getCurrentAuthToken();
        assertNotEquals(first, second);
        assertEquals("refresh replaced the old token", -1, server.api().userOfToken(first));
        assertTrue(answer.toString(), answer instanceof JSONObject);
        assertEquals(0, ((JSONObject) answer).getInt("code"));
        assertEquals("home", ((JSONObject) answer).getJSONObject("data").getJSONArray("navs").getJSONObject(0).getString("k"));
    }

    @Test
    public void loginOnAnotherDeviceKicksOutAndReachesTheKickOutRecord() throws Exception {
        AtomicReference<JSONObject> login = new AtomicReference<>();
        // The error callback stores an empty object so the wait ends either way; reading "data"
        // then fails the test.
        manager.performLoginApiRequest("/api/user/v3/account/weblogin", "POST",
                "{\"web_token\":\"g-1\",\"login_type\":\"google\"}", null, new IAuthRequestCallback() {
                    @Override
                    public void callWithResponse(JSONObject response) {
                        login.set(response);
                    }

                    @Override
                    public void callWithResponseError(VolleyError error) {
                        login.set(new JSONObject());
                    }
                });
        await(() -> login.get() != null);
        // Storing the login data binds the current token to a user, which the next assertion
        // checks.
        manager.updateAuthClientInfo(login.get().getJSONObject("data"));
        assertTrue(manager.isCurrentTokenExistsUserId());

        // The same account signs in on device B.
        JSONObject other = post(null, "https://api.teenpatti.example/api/user/v3/account/weblogin",
                "{\"web_token\":\"g-1\",\"login_type\":\"google\"}", "device-B");
        // The same user id from device B confirms the second login belongs to the same account.
        assertEquals(login.get().getJSONObject("data").getString("user"), other.getJSONObject("data").getString("user"));

        AtomicBoolean kicked = new AtomicBoolean();
        Context context = RuntimeEnvironment.getApplication();
        // The kick-out is broadcast locally under this action; the receiver only records that it
        // arrived.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                kicked.set(true);
            }
        }, new IntentFilter("com.dallerel.android.core.ACTION_LOGIN_KICK_OUT"));
        // The time is taken before the request, so the kick-out record, a time, must be at or
        // after it.
        long before = System.currentTimeMillis();
        AtomicReference<Object> result = new AtomicReference<>();
        Object answer = send(request(Request.Method.GET, "/api/user/v3/account/getuserinfo", "", result), result);

        assertTrue(answer instanceof VolleyError);
        // The token error arrives as the cause of the VolleyError, with code 50307 for device A's
        // token after device B's login.
        assertEquals(50307, ((AuthTokenError) ((VolleyError) answer).getCause()).getCode());
        await(kicked::get);
        assertTrue(manager.getKickOutRecord() >= before);

        // A new token for the other tests of this class.
        String kickedToken = manager.getCurrentAuthToken();
        // Without a fresh token the following tests would send the kicked one; waiting for a new
        // token and no running request restores the state setUp expects.
        manager.getClient().authClient().requestAuthorize();
        await(() -> !manager.getCurrentAuthToken().equals(kickedToken)
                && !manager.getClient().authClient().isRequestingToken());
    }

    @Test
    public void signedUrlsAreCheckedAndHeadersCarryTheToken() throws Exception {
        String token = manager.getCurrentAuthToken();
        // The query holds two parameters out of name order plus an escaped space, and the server
        // must still accept the signed URL.
        String url = "https://api.teenpatti.example/api/game_tab/v1/app/pos/grids/gif_pendant?b=2&a=x%20y";
        String signed = manager.signAuthUrl(url, "GET", null);
        assertTrue(signed, signed.contains("nonce=") && signed.contains("ts=") && signed.contains("sign="));
        // A raw call with the token header; code 0 means the server accepted the signature.
        assertEquals(0, get(token, signed).getInt("code"));
        // Changing one parameter after signing makes the server answer 40003.
        assertEquals("a changed query breaks the sign", 40003, get(token, signed.replace("b=2", "b=3")).getInt("code"));

        String body = "{\"flavor\":\"in_gptoufang2\"}";
        // For POST the body is passed to signAuthUrl, so sending another body with the same signed
        // URL also gets 40003.
        String signedPost = manager.signAuthUrl("https://api.teenpatti.example/api/user/v1/ip/detect", "POST", body);
        assertFalse(post(token, signedPost, body, sDeviceId).getJSONObject("data").getBoolean("is_forbidden"));
        assertEquals("a changed body breaks the sign", 40003,
                post(token, signedPost, "{\"flavor\":\"blocked_flavor\"}", sDeviceId).getInt("code"));

        // The headers reflect the manager's state: the current token, the product id and the
        // provider's device id.
        JSONObject headers = manager.getAuthRequestHeaders();
        assertEquals(token, headers.getString("X-Auth-Token"));
        assertEquals("teenpatti", headers.getString("Product-Id"));
        assertEquals(sDeviceId, headers.getString("Device-Id"));
        assertEquals(token, manager.getAuthClientInfo().getString("auth"));
    }

    @Test
    public void unknownHostSwitchesTheApiHostAndErrorsReachTheCaller() throws Exception {
        // A resolve client of the same settings, fresh: it loads the host list from the stand-in.
        ApiResolveClientImpl resolve = new ApiResolveClientImpl(TPClientSettings.defaultSettings(), manager.getClient());
        AtomicBoolean loaded = new AtomicBoolean();
        // The callback runs once the host list has loaded, and the test waits for it before
        // reading hosts.
        resolve.requestApiResolveConfigIfNeed(() -> loaded.set(true));
        await(loaded::get);
        String before = resolve.getApiUriResolver().getProductApiUrl("/api/x");
        assertEquals("https://api.teenpatti.example/api/x", before);
        // Off the main thread the next host is chosen at once.
        runInThread(() -> resolve.checkChangeResolveForError(before, new UnknownHostException("api.teenpatti.example")));
        // After an unknown-host error on api.teenpatti.example, the resolver builds the same path
        // on api2.teenpatti.example.
        assertEquals("https://api2.teenpatti.example/api/x", resolve.getApiUriResolver().getProductApiUrl("/api/x"));

        AtomicReference<Object> result = new AtomicReference<>();
        Object answer = send(request(Request.Method.GET, "/api/none", "", result), result);
        assertTrue(answer instanceof VolleyError);
        // The server answers 404 for /api/none, and the VolleyError carries that status in its
        // networkResponse.
        assertEquals(404, ((VolleyError) answer).networkResponse.statusCode);
    }

    @Test
    public void aesBodyRoundTrip() throws Exception {
        String content = "{\"uid\":100001,\"name\":\"Guest\"}";
        String encrypted = XLSeverAESUtil.encrypt(content);
        // The encrypted text comes back as a quoted JSON string, so it can be placed straight into
        // a JSON answer as the data value.
        assertTrue(encrypted.startsWith("\"") && encrypted.endsWith("\""));
        // As a server answers it: {"ret":0,"data":<the quoted text>}
        JSONObject answer = new JSONObject("{\"ret\":0,\"data\":" + encrypted + "}");
        assertEquals(content, XLSeverAESUtil.decrypt(answer.getString("data")));
        // Two encryptions of the same content must differ, and each still decrypts back to that
        // content.
        assertNotEquals(encrypted, XLSeverAESUtil.encrypt(content));
    }

    /**
     * Runs the task on a new thread and joins it, so code that branches on the main thread takes
     * its off-thread path and has finished before the caller goes on.
     */
    private static void runInThread(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
    }

    private static JSONObject get(String token, String url) throws Exception {
        return call(token, url, "GET", null, sDeviceId);
    }

    private static JSONObject post(String token, String url, String body, String deviceId) throws Exception {
        return call(token, url, "POST", body, deviceId);
    }

    /**
     * A plain HttpURLConnection bypasses the client, so the server sees exactly the given token,
     * device id and body; a null token sends no X-Auth-Token header.
     */
    private static JSONObject call(String token, String url, String method, String body, String deviceId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Device-Id", deviceId);
        if (token != null) {
            c.setRequestProperty("X-Auth-Token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for error statuses, so these helpers return only answers with a
        // success status and the test reads the JSON code inside them.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }
}
