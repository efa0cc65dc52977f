/*
 * Tests the login screens and UserInfoActivity against the backend started in setUp. Each result
 * is checked on both sides: the local AccountManager, and the server's api for the current token
 * and user. Web logins are followed by taking the intent a screen started for a result and feeding
 * a result back with receiveResult. The Google web page's error handling is driven through its
 * WebViewClient, using hand-built request and error objects. Link spans, the nickname editor and
 * logout are exercised by clicking views and then awaiting the background work.
 */
package com.dallerel.android.core.account.login;

import static com.dallerel.android.AppTestSupport.await;
import static com.dallerel.android.AppTestSupport.loginFromTheLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.center.settings.SettingsDispatchActivity;
import com.dallerel.android.center.settings.UserInfoActivity;
import com.dallerel.android.center.settings.view.TPSettingsEntryItemView;
import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.games.webview.WebLoginActivity;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.dallerel.android.xlbasic.XLAuthClientManager;

import android.widget.EditText;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens (guest, Facebook, Google web, silent and old login, terms links) and the user info screen (nickname edit, logout),
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndUserInfoTest {

    /**
     * Queried through api() for the user a token belongs to and for each user's nickname.
     */
    private BackendServer server;
    private AccountManager accounts;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackendWithToken();
        accounts = GameCoreModule.getInstance().getAccountManager();
    }

    /**
     * Shared check for the non-guest logins. The local user must be an account user, the server
     * must map the current token to that same id, and the two nicknames must agree.
     */
    private void assertAccountUserKnownToTheServer() {
        assertTrue(accounts.isAccountLogin());
        assertFalse(accounts.isGuestLogin());
        long userId = accounts.getLocalUserId();
        assertEquals(userId, server.api().userOfToken(XLAuthClientManager.getInstance().getCurrentAuthToken()));
        assertEquals(server.api().nicknameOf(userId), accounts.getLocalUserInfo().getName());
    }

    @Test
    public void guestLoginSavesTheUserTheServerCreated() throws Exception {
        loginFromTheLoginScreen(R.id.btn_guest_login);

        assertTrue(accounts.isGuestLogin());
        assertTrue("the token is bound to the user", accounts.hasLoginUserAndTokenValid());
        long userId = accounts.getLocalUserId();
        // Asked who owns the current token, the server must answer with the locally saved user id.
        assertEquals(userId, server.api().userOfToken(XLAuthClientManager.getInstance().getCurrentAuthToken()));
        assertEquals(server.api().nicknameOf(userId), accounts.getLocalUserInfo().getName());
    }

    @Test
    public void facebookLoginSignsInAnAccountUserThroughXbase() throws Exception {
        loginFromTheLoginScreen(R.id.btn_facebook_login);
        assertAccountUserKnownToTheServer();
    }

    @Test
    public void googleWebLoginTokenSignsInAnAccountUser() throws Exception {
        TPLoginActivity2 login = Robolectric.buildActivity(TPLoginActivity2.class).setup().get();
        login.findViewById(R.id.btn_google_login).performClick();
        // The Google button starts the web login for a result. That intent is taken so a result
        // can be delivered against it.
        Intent webLogin = shadowOf(login).getNextStartedActivityForResult().intent;

        // A successful result carrying a token and oauth_type google in its extras. The screen has
        // to sign in with it through the server.
        shadowOf(login).receiveResult(webLogin, Activity.RESULT_OK,
                new Intent().putExtra("token", "google-web-token-7").putExtra("oauth_type", "google"));

        // Finishing marks the end of the asynchronous login, after which the account is checked.
        await("the login screen to close", login::isFinishing);
        assertAccountUserKnownToTheServer();
    }

    @Test
    public void silentLoginOpensTheWebSignInAndClosesWhenCancelled() {
        TPSilentLoginActivity silent = Robolectric.buildActivity(TPSilentLoginActivity.class).setup().get();
        // The silent login opens the web sign-in by itself, with no click.
        Intent webLogin = shadowOf(silent).getNextStartedActivityForResult().intent;
        assertEquals(WebLoginActivity.class.getName(), webLogin.getComponent().getClassName());

        shadowOf(silent).receiveResult(webLogin, Activity.RESULT_CANCELED, null);
        // Drains the looper so the reaction to the cancelled result has run before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled silent login shows the cancel toast and closes. TPLoginActivity2 instead
        // stays open after the same cancel.
        assertEquals(silent.getString(R.string.tp_login_toast_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(silent.isFinishing());
    }

    @Test
    public void oldLoginScreenShowsTheRewardOfTheThirdAppIdConfig() throws Exception {
        TPLoginActivity login = Robolectric.buildActivity(TPLoginActivity.class).setup().get();
        TextView tips = login.findViewById(R.id.login_tips);
        // The reward 10 comes from the server's config, so the tips are awaited until they match.
        String expected = login.getString(R.string.tp_login_tips_with_coin, 10);

        await("the reward tips", () -> expected.equals(tips.getText().toString()));
        TextView coins = login.findViewById(R.id.google_login_coin_view).findViewById(R.id.tx_coin_number);
        // The coin badge shows the same reward as "+10Rs".
        assertEquals("+10Rs", coins.getText().toString());
    }

    @Test
    public void nicknameEditIsKeptByTheAppAndTheServer() throws Exception {
        loginFromTheLoginScreen(R.id.btn_guest_login);
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();

        info.get().findViewById(com.dallerel.android.center.R.id.user_info_nick_name).performClick();
        // Drains the looper so the nickname editor opened by the click is present.
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = info.get().findViewById(com.dallerel.android.center.R.id.nick_name_edit);
        edit.setText("Lucky Seven");
        info.get().findViewById(com.dallerel.android.center.R.id.btn_confirm).performClick();

        // The local name changes only after the edit went through. The backend must then hold the
        // same name.
        await("the new nickname", () -> "Lucky Seven".equals(accounts.getLocalUserInfo().getName()));
        assertEquals("Lucky Seven", server.api().nicknameOf(accounts.getLocalUserId()));
        // Drains the looper again so the screen reflects the finished edit.
        shadowOf(Looper.getMainLooper()).idle();
        TPSettingsEntryItemView shown = info.get().findViewById(com.dallerel.android.center.R.id.user_info_nick_name);
        assertEquals("back on user info, the new name shows", "Lucky Seven", shown.getTvDesc().getText().toString());
        // The loading overlay is gone, so the screen no longer blocks input.
        assertEquals("the screen takes taps again", View.GONE,
                info.get().findViewById(com.dallerel.android.center.R.id.loading_layout).getVisibility());
    }

    @Test
    public void termsAndPrivacyLinksOfBothLoginScreensOpenTheirSettingsPages() {
        // The current and the old login screen are checked the same way.
        for (Class<? extends Activity> screen : Arrays.asList(TPLoginActivity2.class, TPLoginActivity.class)) {
            Activity login = Robolectric.buildActivity(screen).setup().get();
            TextView terms = login.findViewById(R.id.login_terms_tips);
            Spanned text = (Spanned) terms.getText();
            // Each pair is the visible link text and the path the opened settings link must carry.
            for (String[] link : new String[][] {{"Terms of Service", "/settings/terms"}, {"Privacy Policy", "/settings/privacy"}}) {
                // The offset of the link text in the plain string; spans are looked up at that
                // offset.
                int at = text.toString().indexOf(link[0]);
                // A tap clicks the first link span at the tapped place, as LinkMovementMethod does.
                text.getSpans(at, at, ClickableSpan.class)[0].onClick(terms);
                // The click opens SettingsDispatchActivity with a data URI whose path names the
                // page, for example /settings/terms.
                Intent opened = shadowOf(login).getNextStartedActivity();
                assertEquals(SettingsDispatchActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(link[1], opened.getData().getPath());
            }
        }
    }

    @Test
    public void googleLoginBackedOutOfSaysCancelledAndTheScreenStays() {
        TPLoginActivity2 login = Robolectric.buildActivity(TPLoginActivity2.class).setup().get();
        login.findViewById(R.id.btn_google_login).performClick();
        Intent webLogin = shadowOf(login).getNextStartedActivityForResult().intent;

        shadowOf(login).receiveResult(webLogin, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.tp_login_toast_cancel), ShadowToast.getTextOfLatestToast());
        // Unlike the silent login, this screen stays open after a cancel, and no user is saved.
        assertFalse(login.isFinishing());
        assertFalse(accounts.hasLoginUser());
    }

    @Test
    public void googleWebLoginPageEndsOnlyWhenThePageItselfFailsToLoad() {
        TPLoginActivity2 login = Robolectric.buildActivity(TPLoginActivity2.class).setup().get();
        login.findViewById(R.id.btn_google_login).performClick();
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        WebView page = ((CustomWebView) web.findViewById(R.id.web_view)).getWebView();
        // The client the activity set on its WebView. Its error callback is called directly below.
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A failed subresource, not the main frame, must leave the page open.
        client.onReceivedError(page, failedRequest(false), failure());
        assertFalse("a failed image leaves the sign-in page open", web.isFinishing());
        // The same error for the main frame closes it.
        client.onReceivedError(page, failedRequest(true), failure());
        assertTrue(web.isFinishing());
    }

    /**
     * A fixed GET request for an image URL. Only isForMainFrame differs between the two calls.
     */
    private static WebResourceRequest failedRequest(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://accounts.example/logo.png"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * A host lookup failure, the same in both calls, so only the frame flag decides the outcome.
     */
    private static WebResourceError failure() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void logoutTellsTheServerDropsTheUserAndOpensTheLoginScreen() throws Exception {
        loginFromTheLoginScreen(R.id.btn_guest_login);
        // The token is read before logout so the server can be asked about it afterwards.
        String token = XLAuthClientManager.getInstance().getCurrentAuthToken();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        info.findViewById(com.dallerel.android.center.R.id.user_info_logout).performClick();
        // The logout tap shows a confirm dialog, which is the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.xl.basic.xlui.R.id.dlg_confirm_btn).performClick();

        await("the logout", info::isFinishing);
        // 0 is what the server returns for a token that is bound to no user.
        assertEquals("the server unbound the token", 0, server.api().userOfToken(token));
        assertFalse(accounts.hasLoginUser());
        // After logout, the info screen starts the login screen.
        assertEquals(TPLoginActivity2.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
