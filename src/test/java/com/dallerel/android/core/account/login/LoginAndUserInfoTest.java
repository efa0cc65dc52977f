package com.dallerel.android.core.account.login;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.center.settings.UserInfoActivity;
import com.dallerel.android.center.settings.view.TPSettingsEntryItemView;
import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.xlbasic.XLAuthClientManager;

import android.widget.EditText;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Guest login and a cancelled Google login from the login screen, and the nickname edit of the user info screen, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndUserInfoTest {

    private BackendServer server;
    private AccountManager accounts;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackendWithToken();
        accounts = GameCoreModule.getInstance().getAccountManager();
    }

    private void loginAsGuestFromTheLoginScreen() throws Exception {
        ActivityController<TPLoginActivity2> login = Robolectric.buildActivity(TPLoginActivity2.class).setup();
        login.get().findViewById(R.id.btn_guest_login).performClick();
        await("the login screen to close", () -> login.get().isFinishing());
    }

    @Test
    public void guestLoginSavesTheUserTheServerCreated() throws Exception {
        loginAsGuestFromTheLoginScreen();

        assertTrue(accounts.isGuestLogin());
        assertTrue("the token is bound to the user", accounts.hasLoginUserAndTokenValid());
        long userId = accounts.getLocalUserId();
        assertEquals(userId, server.api().userOfToken(XLAuthClientManager.getInstance().getCurrentAuthToken()));
        assertEquals(server.api().nicknameOf(userId), accounts.getLocalUserInfo().getName());
    }

    @Test
    public void nicknameEditIsKeptByTheAppAndTheServer() throws Exception {
        loginAsGuestFromTheLoginScreen();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();

        info.get().findViewById(com.dallerel.android.center.R.id.user_info_nick_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = info.get().findViewById(com.dallerel.android.center.R.id.nick_name_edit);
        edit.setText("Lucky Seven");
        info.get().findViewById(com.dallerel.android.center.R.id.btn_confirm).performClick();

        await("the new nickname", () -> "Lucky Seven".equals(accounts.getLocalUserInfo().getName()));
        assertEquals("Lucky Seven", server.api().nicknameOf(accounts.getLocalUserId()));
        shadowOf(Looper.getMainLooper()).idle();
        TPSettingsEntryItemView shown = info.get().findViewById(com.dallerel.android.center.R.id.user_info_nick_name);
        assertEquals("back on user info, the new name shows", "Lucky Seven", shown.getTvDesc().getText().toString());
    }

    @Test
    public void googleLoginBackedOutOfSaysCancelledAndTheScreenStays() {
        TPLoginActivity2 login = Robolectric.buildActivity(TPLoginActivity2.class).setup().get();
        login.findViewById(R.id.btn_google_login).performClick();
        Intent webLogin = shadowOf(login).getNextStartedActivityForResult().intent;

        shadowOf(login).receiveResult(webLogin, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.tp_login_toast_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(accounts.hasLoginUser());
    }
}
