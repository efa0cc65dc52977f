/*
 * Drives the game page's script bridge from Java the way page script would call it, then checks
 * what the app does in response. The helpers open the portrait game page and find the bridge
 * object registered on its WebView. They send asynchronous messages and run the main looper, read
 * synchronous results, and parse the data passed back to a page callback. The tests cover allowed
 * keys for stored game values, logout followed by forced login, authenticated requests, cookies
 * limited to the page's own host, channel features, and a web login returning its result to the
 * caller.
 */
package com.dallerel.android.core.games.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.android.core.account.login.TPLoginActivity2;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.xl.basic.web.jsbridge.JsBridgeInterface;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The XL bridge of the game pages, called as a page calls it: sendMessage(name, params,
 * callback) and readResultContent("jsSyncCall:" + name, params) of the WebView's XLGameJsBridge
 * object, answers run as script calling the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJsBridgeTest {

    /**
     * Builds the start intent through the page's own factory. It checks that a link with
     * landscape=0 resolves to the portrait activity, then creates that activity and runs it to the
     * resumed state.
     */
    private static Activity openGamePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = WebMobileGamePageActivity.getStartIntent(app,
                "https://webapp.example/games/cards/index.html?landscape=0", null);
        assertEquals("portrait links open the portrait page",
                WebMobileGamePageActivity2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebMobileGamePageActivity2.class, intent).setup().get();
    }

    private static WebView webViewOf(Activity activity) {
        return ((CustomWebView) activity.findViewById(R.id.web_view)).getWebView();
    }

    private static JsBridgeInterface bridgeOf(Activity activity) {
        // The shadow WebView keeps every object added as a JavaScript interface. This looks up the
        // one registered under the name XLGameJsBridge.
        return (JsBridgeInterface) shadowOf(webViewOf(activity)).getJavascriptInterface("XLGameJsBridge");
    }

    private static void send(Activity activity, String name, JSONObject params, String callback) {
        bridgeOf(activity).sendMessage(name, params.toString(), callback);
        // Running the main looper lets posted work finish before the test asserts. Work that ends
        // on another thread still needs answer or AppTestSupport.await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject readSync(Activity activity, String name, JSONObject params) throws Exception {
        // Synchronous calls return their JSON text directly, with the message name prefixed by
        // "jsSyncCall:".
        return new JSONObject(bridgeOf(activity).readResultContent("jsSyncCall:" + name, params.toString()));
    }

    /**
     * Waits for the script that answers the page's callback: (function(){var data={...};
     * callback(data);})(); or callback(JSON.stringify(data)).
     */
    private static JSONObject answer(Activity activity, String callback) throws Exception {
        // Polls until the last script evaluated on the WebView contains "callback(". It then cuts
        // out the object literal between "var data=" and the last ';' before that call. Example:
        // "(function(){var data={\"a\":1};onX(data);})();" gives {"a":1}.
        WebView webView = webViewOf(activity);
        String call = callback + "(";
        AppTestSupport.await(callback, () -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.contains(call);
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf("var data=") + "var data=".length(),
                js.lastIndexOf(';', js.indexOf(call))));
    }

    private static JSONObject item(String key, String type, Object value) throws Exception {
        // The same value is used as both value and defValue, so a read-back that falls to the
        // default still looks like a stored value. The later reads use different defaults to tell
        // the two apart.
        return new JSONObject().put("key", key).put("type", type).put("value", value).put("defValue", value);
    }

    @Test
    public void gameUserDefaultsKeepOnlyTheAllowedKeys() throws Exception {
        Activity page = openGamePage();
        JSONArray items = new JSONArray().put(item("TP_GAME_KEY_level", "int", 7))
                .put(item("VOLUME_KEY", "float", 0.5)).put(item("user_token", "string", "stolen"));
        // A null callback: the write gives no answer, so the test checks it only through the
        // synchronous read that follows.
        send(page, "xlSetGameUserDefault", new JSONObject().put("items", items), null);

        JSONArray reads = new JSONArray().put(item("TP_GAME_KEY_level", "int", 0))
                .put(item("VOLUME_KEY", "float", 1.0)).put(item("user_token", "string", ""));
        JSONObject values = readSync(page, "xlGetGameUserDefault", new JSONObject().put("items", reads));
        assertEquals(7, values.getInt("TP_GAME_KEY_level"));
        assertEquals(0.5, values.getDouble("VOLUME_KEY"), 1e-6);
        assertFalse("a key outside the allowed list is neither written nor read", values.has("user_token"));
        // Reads the module's key-value store directly, confirming that the rejected key was never
        // written there, not just hidden from the read.
        assertEquals("absent", GameCoreModule.getInstance().getMmkvFetcher().kv().getString("user_token", "absent"));
    }

    @Test
    public void afterLogoutAccountInfoOpensTheLoginPageWhenForced() throws Exception {
        AppTestSupport.startBackendWithToken();
        Activity page = openGamePage();
        send(page, "xlAccountLogout", new JSONObject().put("jumpToMain", false), "onLogout");
        // Logout opens its page asynchronously, so the test waits until a started activity is
        // queued.
        AppTestSupport.await("the logout", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("logout opens the login page", TPLoginActivity2.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        JSONObject info = readSync(page, "xlGetAccountInfo", new JSONObject());
        assertFalse(info.getBoolean("isLogined"));
        // The login intent was taken off the queue just above, so null here means the synchronous
        // account read started no activity by itself.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Only the asynchronous call with forceLogin set is expected to open the login page again.
        send(page, "xlGetAccountInfo", new JSONObject().put("forceLogin", true), "onAccount");
        assertEquals(TPLoginActivity2.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendAuthRequestReachesTheBackend() throws Exception {
        AppTestSupport.startBackendWithToken();
        Activity page = openGamePage();
        send(page, "xlSendAuthRequest", new JSONObject()
                .put("url", "https://api.teenpatti.example/api/user/v1/ip/detect")
                .put("method", "POST").put("postContent", "{\"flavor\":\"in_gptoufang2\"}"), "onDetect");

        // The backend result comes back through the onDetect callback. responseText holds the raw
        // response body as a JSON string, which is parsed again below.
        JSONObject result = answer(page, "onDetect");
        assertTrue(result.getBoolean("isSuccess"));
        JSONObject response = new JSONObject(result.getString("responseText"));
        assertEquals(0, response.getInt("code"));
        assertFalse(response.getJSONObject("data").getBoolean("is_forbidden"));
    }

    @Test
    public void pageGetsTheWebCookiesOfItsOwnHostOnly() throws Exception {
        List<String> cookies = new CopyOnWriteArrayList<>();
        // A local server on port 0 takes a free port and records the Cookie header of each
        // request. A missing header is stored as the text "null" by String.valueOf.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        other.start();
        String otherUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/data";
        CookieManager.getInstance().setCookie("https://webapp.example", "sid=own");
        // Each host gets its own cookie, so a leak from one host would show up as the wrong value
        // in a request to the other.
        CookieManager.getInstance().setCookie(otherUrl, "sid=other");
        Activity page = openGamePage();

        send(page, "xlGetWebCookie", new JSONObject().put("url", "https://webapp.example/a"), "onOwn");
        assertEquals("sid=own", answer(page, "onOwn").getString("cookie"));
        send(page, "xlGetWebCookie", new JSONObject().put("url", otherUrl), "onOther");
        // A request for another host's cookies is expected to get an empty string, not that host's
        // "sid=other".
        assertEquals("", answer(page, "onOther").getString("cookie"));

        send(page, "xlHttpRequestForward", new JSONObject().put("url", otherUrl), "onForward");
        send(page, "xlSendAuthRequest", new JSONObject().put("url", otherUrl).put("withWebCookie", true), null);
        // Both forwarded requests reach the local server asynchronously, so the test waits for two
        // recorded headers before stopping it.
        AppTestSupport.await("both requests", () -> cookies.size() == 2);
        other.stop(0);
        // "[null, null]" means neither request sent a Cookie header, even the one sent with
        // withWebCookie set.
        assertEquals("another host's requests carry no web cookies", "[null, null]", cookies.toString());
    }

    @Test
    public void pageGetsTheChannelFeatures() throws Exception {
        Activity page = openGamePage();
        send(page, "xlGetChannelFeatures", new JSONObject(), "onFeatures");

        JSONObject features = answer(page, "onFeatures");
        assertEquals(page.getString(com.dallerel.android.R.string.app_name), features.getString("APP_NAME"));
        assertTrue(features.getBoolean("FLAVOR_GP"));
        assertFalse(features.getBoolean("FLAVOR_RUMMY"));
        assertFalse(features.getBoolean("isGameRummyOnly"));
        // Expected to come from the app's string resources and build flags; game_extras is absent
        // because no channel config is bundled.
        assertFalse("no channel config is bundled", features.has("game_extras"));
    }

    @Test
    public void thirdLoginHandsTheUserBackToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = WebLoginActivity.getStartIntent(app, "https://webapp.example/login.html", null);
        // The login page is a different activity from the game page, but the helpers reach its
        // bridge the same way through R.id.web_view.
        Activity login = Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();

        send(login, "xlThirdLogin", new JSONObject().put("userinfo", new JSONObject()
                .put("token", "web-token-1").put("uid", 42).put("nickname", "Ravi").put("oauth_type", "google")), null);

        // A third-party login is expected to finish the page with RESULT_OK and pass the user
        // fields back as intent extras. uid is read as a long, so 42 must arrive as 42L.
        assertTrue(login.isFinishing());
        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertEquals("web-token-1", data.getStringExtra("token"));
        assertEquals(42L, data.getLongExtra("uid", 0));
        assertEquals("Ravi", data.getStringExtra("nickname"));
        assertEquals("google", data.getStringExtra("oauth_type"));
    }
}
