/*
 * Opens AppWebBrowserActivity the way the app does, through GameBrowserUtil.gotoBrowser, then
 * calls the page's dsbridge APIs with the AppTestSupport call and answer helpers and checks their
 * effects. openBrowser runs before each test: it starts the backend with a token, captures the
 * intent the utility starts, checks its url extra and builds the activity from that intent. Every
 * test therefore begins with a fresh browser on PAGE. The tests cover app info and closing, the
 * title bar's right button, the web dialog with its game info and request signing, log upload, the
 * system browser and paying an order.
 */
package com.dallerel.android.core.webview;

import static com.dallerel.android.AppTestSupport.answer;
import static com.dallerel.android.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bigfun.tm.BigFunSDK;
import com.dallerel.android.AppTestSupport;
import com.dallerel.android.core.games.webview.GameBrowserType;
import com.dallerel.android.core.games.webview.GameBrowserUtil;
import com.dallerel.android.core.games.webview.WebViewParams;
import com.dallerel.android.xlbasic.XLAuthClientManager;

import java.util.ArrayList;
import java.util.Map;

import backend.BackendServer;
import one.library.logger.Logger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app browser and the web dialog, opened through GameBrowserUtil.gotoBrowser as the app
 * configures it, with their pages calling the dsbridge JS APIs as a page does: through the
 * "_dsbridge" object of the WebView, by name, answers going to a callback function of the page;
 * the page pays an order (jsPayByBMart) through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserBridgeTest {

    private static final String PAGE = "http://webapp.example/help.html";

    private AppWebBrowserActivity browser;

    @Before
    public void openBrowser() throws Exception {
        AppTestSupport.startBackendWithToken();
        Application app = RuntimeEnvironment.getApplication();
        // gotoBrowser is given the application, not an activity, so the started intent is read
        // from the application's shadow.
        GameBrowserUtil.gotoBrowser(app, GameBrowserType.BROWSER_APP, new WebViewParams(PAGE));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getStringExtra("url"));
        // Building from the captured intent, not a fresh one, shows its extras alone are enough
        // for the activity to open the page.
        browser = Robolectric.buildActivity(AppWebBrowserActivity.class, started).setup().get();
    }

    @Test
    public void browserPageGetsAppInfoAndClosesItsPage() throws Exception {
        WebView page = browser.findViewById(com.dallerel.library.webview.R.id.web_view);

        // The last argument names the page function that receives the answer; answer then reads
        // what the bridge passed to that function.
        call(page, "jsGetAppInfo", new JSONObject(), "onAppInfo");
        JSONObject info = answer(page, "onAppInfo");
        assertEquals(0, info.getInt("code"));
        // The assertions fix origin at 1 and require a non-empty version string.
        assertEquals(1, info.getJSONObject("data").getInt("origin"));
        assertTrue(info.getJSONObject("data").getString("version").length() > 0);

        // jsClosePage is given no callback, so null is passed and its effect is checked on the
        // activity itself.
        call(page, "jsClosePage", new JSONObject(), null);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserPageSetsAndClearsTheTitleBarsRightButton() throws Exception {
        WebView page = browser.findViewById(com.dallerel.library.webview.R.id.web_view);
        Toolbar bar = browser.findViewById(com.dallerel.library.webview.R.id.web_toolbar);
        ArrayList<View> shown = new ArrayList<>();

        // Title, color and size travel in one JSON object; the title is then found by searching
        // the toolbar's views for the text "Rules".
        call(page, "jsSetRightButton", new JSONObject().put("title", "Rules").put("color", "#FFC107").put("size", 16), "onSet");
        assertEquals(0, answer(page, "onSet").getInt("code"));
        bar.findViewsWithText(shown, "Rules", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // Color.parseColor turns "#FFC107" into the same int the TextView reports, so the color is
        // compared as applied, not as a string.
        assertEquals(Color.parseColor("#FFC107"), ((TextView) shown.get(0)).getCurrentTextColor());

        call(page, "jsCleanRightButton", new JSONObject(), "onClean");
        assertEquals(0, answer(page, "onClean").getInt("code"));
        // The list is emptied before the second search, so a size of zero means no view with that
        // text is left in the toolbar.
        shown.clear();
        bar.findViewsWithText(shown, "Rules", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, shown.size());
    }

    @Test
    public void browserPageOpensTheWebDialogWhosePageSignsRequestsAndCloses() throws Exception {
        WebView page = browser.findViewById(com.dallerel.library.webview.R.id.web_view);
        // extra_data is passed as a JSON string; the dialog's page later reads it back as an
        // object through jsGetGameInfo.
        call(page, "jsOpenBrowser", new JSONObject().put("openType", GameBrowserType.BROWSER_WEB_DIALOG)
                .put("url", "http://webapp.example/popup.html").put("extra_data", "{\"room\":7}"), null);
        // The dialog fragment is added through the main looper, so the looper must be idled before
        // the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(WebDialogFragment.DIALOG_TAG);
        assertTrue(dialog.getDialog().isShowing());
        // The dialog's WebView has its own id in the core resources, different from the browser's
        // web_view.
        WebView popup = dialog.requireView().findViewById(com.dallerel.android.core.R.id.webView);
        assertEquals("http://webapp.example/popup.html", shadowOf(popup).getLastLoadedUrl());

        call(popup, "jsGetGameInfo", null, "onGameInfo");
        // The room of 7 comes from the extra_data given when the dialog was opened.
        assertEquals(7, answer(popup, "onGameInfo").getJSONObject("data").getInt("room"));

        String url = "https://api.teenpatti.example/api/user/v1/ip/detect";
        // With no callback name, call returns the bridge's answer directly, and its data object is
        // taken.
        JSONObject signed = call(popup, "jsSignAuthRequest", new JSONObject().put("url", url)
                .put("signMethod", "POST").put("body", "{}"), null).getJSONObject("data");
        assertEquals(url, signed.getString("url"));
        String requestUrl = signed.getString("requestUrl");
        // The signed URL keeps the original URL as its prefix and adds a query with a sign, and
        // the token header must match the manager's current token.
        assertTrue(requestUrl, requestUrl.startsWith(url + "?") && requestUrl.contains("sign="));
        assertEquals(XLAuthClientManager.getInstance().getCurrentAuthToken(),
                signed.getJSONObject("headers").getString("X-Auth-Token"));
        // A request without a url gives an empty data object rather than an error.
        assertEquals("no url, nothing signed", 0,
                call(popup, "jsSignAuthRequest", new JSONObject(), null).getJSONObject("data").length());

        call(popup, "jsClosePage", new JSONObject(), null);
        // Closing the dialog also goes through the main looper, so the looper is idled before
        // checking that the fragment is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(browser.getSupportFragmentManager().findFragmentByTag(WebDialogFragment.DIALOG_TAG));
    }

    @Test
    public void browserPageUploadsTheAppLogForFeedback() throws Exception {
        WebView page = browser.findViewById(com.dallerel.library.webview.R.id.web_view);
        // A line is logged first so the log to be uploaded has some content.
        Logger.info("a line for the feedback log");
        call(page, "jsReportLog", new JSONObject(), "onLog");
        // The upload is asynchronous; the test polls the last evaluated JavaScript until the
        // bridge has called window["onLog"], which is how it delivers answers to the page.
        AppTestSupport.await("the upload's answer", () -> String.valueOf(
                shadowOf(page).getLastEvaluatedJavascript()).startsWith("try{window[\"onLog\"]("));

        JSONObject uploaded = answer(page, "onLog");
        assertEquals(uploaded.toString(), 0, uploaded.getInt("code"));
        // The backend records each upload; the first one must carry the file id the page got back
        // as path, and the log_feedback file type.
        Map<String, Object> kept = BackendServer.start().api().uploads().get(0);
        assertEquals(kept.get("file_id"), uploaded.getJSONObject("data").getString("path"));
        assertEquals("log_feedback", kept.get("filetype"));
    }

    @Test
    public void browserPageOpensTheSystemBrowser() throws Exception {
        WebView page = browser.findViewById(com.dallerel.library.webview.R.id.web_view);
        call(page, "jsOpenBrowser", new JSONObject().put("openType", GameBrowserType.BROWSER_SYSTEM)
                .put("url", "https://www.example.com/terms"), null);

        // BROWSER_SYSTEM hands the URL to the system as a VIEW intent started from the browser
        // activity, instead of loading it in the app.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/terms", view.getDataString());
    }

    @Test
    public void payByBMartAnswersThePageUnpaidUnlessTheBillingPaid() throws Exception {
        WebView page = browser.findViewById(com.dallerel.library.webview.R.id.web_view);
        call(page, "jsPayByBMart", new JSONObject().put("orderId", "order-1"), "onPay");
        JSONObject unpaid = answer(page, "onPay");
        // When the billing did not pay, the page gets code -1 with the message "unpaid".
        assertEquals(-1, unpaid.getInt("code"));
        assertEquals("unpaid", unpaid.getString("message"));

        // The flag is reset in finally, so a failing call cannot leave the paid state set for
        // other tests.
        BigFunSDK.setPaidForTest(true);
        try {
            call(page, "jsPayByBMart", new JSONObject().put("orderId", "order-2"), "onPaid");
        } finally {
            BigFunSDK.setPaidForTest(false);
        }
        // A different callback name keeps this answer apart from the earlier unpaid one.
        assertEquals(0, answer(page, "onPaid").getInt("code"));
    }
}
