/*
 * Tests MeActivity against the backend started in setUp, first logging in through the real login
 * screen where a user is needed. The balance and nickname are compared with what the backend's api
 * reports for the local user id. Add cash is followed through the login gate to the recharge page,
 * and on to a call into that page's JavaScript bridge. The upgrade red dot is checked before and
 * after GameHallActivity runs its update check.
 */
package com.dallerel.android.center.settings;

import static com.dallerel.android.AppTestSupport.answer;
import static com.dallerel.android.AppTestSupport.await;
import static com.dallerel.android.AppTestSupport.call;
import static com.dallerel.android.AppTestSupport.loginFromTheLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.center.GameHallActivity;
import com.dallerel.android.center.R;
import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.account.login.TPLoginActivity2;
import com.dallerel.android.core.config.H5UrlConfig;
import com.dallerel.android.core.webview.AppWebBrowserActivity;
import com.xl.basic.update.teenpatti.UpdateModule;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me page against the backend stand-in: balance, the account gate of add cash and its recharge page, the upgrade red dot. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    /**
     * The running backend, queried through api() for what the server holds about a user.
     */
    private BackendServer server;
    private AccountManager accounts;

    /**
     * Every test starts with a backend that has issued a token. The account manager comes from the
     * core module singleton.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackendWithToken();
        accounts = GameCoreModule.getInstance().getAccountManager();
    }

    private static MeActivity openMe() {
        return Robolectric.buildActivity(MeActivity.class).setup().get();
    }

    @Test
    public void guestSeesTheBalanceTheServerHolds() throws Exception {
        loginFromTheLoginScreen(com.dallerel.android.core.R.id.btn_guest_login);
        MeActivity me = openMe();

        // A new user gets new_user_reward (settings.json: 1000) in hundredths of a rupee.
        TextView balance = me.findViewById(R.id.my_balance_num);
        // Awaited because the balance arrives from the server after the screen is set up.
        await("the balance", () -> "10.00".equals(balance.getText().toString()));
        long userId = accounts.getLocalUserId();
        assertEquals(server.api().nicknameOf(userId),
                ((TextView) me.findViewById(R.id.user_info_nick_name)).getText().toString());
        // The id line is the local user id with an "ID: " prefix, for example "ID: 42".
        assertEquals("ID: " + userId, ((TextView) me.findViewById(R.id.user_info_uid)).getText().toString());
    }

    @Test
    public void addCashOpensTheRechargePageOnlyAfterAnAccountLogin() throws Exception {
        loginFromTheLoginScreen(com.dallerel.android.core.R.id.btn_guest_login);
        MeActivity me = openMe();
        me.findViewById(R.id.my_add_cash).performClick();
        // A guest's tap starts the login screen, tagged with the page it came from.
        Intent login = shadowOf(me).getNextStartedActivity();
        assertEquals(TPLoginActivity2.class.getName(), login.getComponent().getClassName());
        assertEquals("side_menu_add_cash", login.getStringExtra("key_page_from"));
        // getNextStartedActivity already consumed the login intent, so a further null shows that
        // no second screen was queued.
        assertNull("no recharge page for a guest", shadowOf(me).getNextStartedActivity());

        // A Facebook login makes the user an account user, so the same tap now goes straight to
        // the recharge page.
        loginFromTheLoginScreen(com.dallerel.android.core.R.id.btn_facebook_login);
        me.findViewById(R.id.my_add_cash).performClick();
        Intent page = shadowOf(me).getNextStartedActivity();
        assertEquals(AppWebBrowserActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra("url"));
        // Stripping the query leaves the configured recharge URL. The from parameter carries the
        // same source tag as the login intent did.
        assertEquals(H5UrlConfig.INSTANCE.getRechargePageUrl(), url.buildUpon().clearQuery().build().toString());
        assertEquals("side_menu_add_cash", url.getQueryParameter("from"));

        // The recharge activity is built from the very intent the tap started, so its page is the
        // one checked above.
        AppWebBrowserActivity recharge = Robolectric.buildActivity(AppWebBrowserActivity.class, page).setup().get();
        WebView rechargePage = recharge.findViewById(com.dallerel.library.webview.R.id.web_view);
        // call sends jsPayByBMart with order order-3 through the page's bridge and names onPay as
        // the callback. answer then reads the reply delivered to onPay, which must say unpaid.
        call(rechargePage, "jsPayByBMart", new JSONObject().put("orderId", "order-3"), "onPay");
        assertEquals("unpaid", answer(rechargePage, "onPay").getString("message"));
    }

    @Test
    public void upgradeEntryIsMarkedOnceTheHallFoundAnUpdate() throws Exception {
        // The dot is hidden before any update check has run.
        View dot = openMe().findViewById(R.id.entry_upgrade).findViewById(R.id.iv_red_dot);
        assertEquals(View.GONE, dot.getVisibility());

        // Setting up the hall starts its update check. UpdateModule's hasUpdate is polled until it
        // reports an update.
        Robolectric.buildActivity(GameHallActivity.class).setup();
        await("the hall's update check", UpdateModule.getInstance()::hasUpdate);

        // A new Me screen is opened because the first one read its state before the check.
        dot = openMe().findViewById(R.id.entry_upgrade).findViewById(R.id.iv_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
