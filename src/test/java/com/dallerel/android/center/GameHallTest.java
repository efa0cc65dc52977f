/*
 * Exercises GameHallActivity under Robolectric, along with the dialogs that it and the game center
 * raise by themselves. Network state is faked by setting the active NetworkInfo on the
 * ConnectivityManager's shadow. Auth failures are injected straight into XLAuthClientManager, and
 * the forced-upgrade case edits update.json before the hall starts. Each test builds its activity,
 * moves the main looper forward with idle, and finds the dialog by fragment tag or as the last one
 * shown. It then clicks buttons to check what finishes, what starts and whether the process was
 * killed.
 */
package com.dallerel.android.center;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.core.account.login.TPLoginActivity2;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.dallerel.android.ui.widget.NetworkErrorDialogFragment;
import com.dallerel.android.xlbasic.XLAuthClientManager;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.internal.AuthProtocolTPImpl;
import com.xl.basic.update.teenpatti.ui.UpdateDialogFragment;
import com.xl.basic.xlui.dialog.XLBasicAlertDialog;

import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/**
 * The hall: its page with the bridges attached, and the dialogs it raises on its own (no network,
 * kick-out, exit on Back, forced upgrade).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHallTest {

    /**
     * The Robolectric application, used to reach the ConnectivityManager whose shadow the network
     * test rewrites.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by the given time and runs every task due within it.
     * Delayed checks and posted dialogs therefore become visible synchronously.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void hallLoadsItsEmbeddedPageWithBothBridges() {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        WebView page = ((CustomWebView) hall.findViewById(com.dallerel.android.R.id.web_view)).getWebView();
        // The hall loads the bundled game page from assets with GameHallScene as its rt parameter.
        // The shadow records the last URL handed to the WebView.
        assertEquals("file:///android_asset/games/platform/web-mobile/index.html?rt=GameHallScene",
                shadowOf(page).getLastLoadedUrl());
        // Each name must be registered as a JavaScript interface. A null lookup would mean the
        // page has no such bridge to call.
        assertTrue(shadowOf(page).getJavascriptInterface("XLGameJsBridge") != null);
        assertTrue(shadowOf(page).getJavascriptInterface("_dsbridge") != null);
    }

    @Test
    public void noNetworkShowsTheDialogUntilTheNetworkIsBack() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The real active network is saved first so the test can switch back to it later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(offline);
        ActivityController<GameHallActivity> controller = Robolectric.buildActivity(GameHallActivity.class).setup();
        GameHallActivity hall = controller.get();
        // 600 ms covers the hall's delayed network check, after which the error dialog fragment is
        // expected under its tag.
        idle(600);
        DialogFragment shown = (DialogFragment) hall.getSupportFragmentManager()
                .findFragmentByTag(NetworkErrorDialogFragment.DIALOG_TAG);
        assertTrue(shown.getDialog().isShowing());
        // Not cancelable, so Back cannot dismiss it while the device is offline.
        assertFalse(shown.isCancelable());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast makes the hall read the network again. It finds it online and
        // removes the fragment.
        hall.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertNull(hall.getSupportFragmentManager().findFragmentByTag(NetworkErrorDialogFragment.DIALOG_TAG));

        // Offline when the hall comes back to the front, online again before its delayed check.
        shadowOf(connectivity).setActiveNetworkInfo(offline);
        // Pausing and resuming brings the hall back to the front while offline. Going online again
        // before idle(600) means the delayed check finds the network up and shows nothing.
        controller.pause().resume();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        idle(600);
        assertNull(hall.getSupportFragmentManager().findFragmentByTag(NetworkErrorDialogFragment.DIALOG_TAG));
    }

    @Test
    public void kickOutShowsTheOfflineDialogWhoseButtonOpensTheLogin() {
        GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Lets the center run its posted start-up work before the token error arrives.
        idle(100);
        AuthTokenError kicked = new AuthTokenError("account logged in on another device");
        // Setting AUTH_TOKEN_KICKOUT makes this a kick-out rather than a plain token error.
        kicked.setCode(AuthProtocolTPImpl.AUTH_TOKEN_KICKOUT);
        XLAuthClientManager.getInstance().onAuthTokenError(kicked);
        idle(100);

        Dialog dialog = AppTestSupport.lastShownDialog(XLBasicAlertDialog.class);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(com.xl.basic.xlui.R.id.dlg_content);
        // The expected text is the kick-out string formatted with an empty argument.
        assertEquals(center.getString(com.dallerel.android.core.R.string.tp_login_device_kick_out, ""),
                message.getText().toString());
        dialog.findViewById(com.xl.basic.xlui.R.id.dlg_confirm_btn).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(TPLoginActivity2.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeTheHallCloses() {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        hall.onBackPressed();
        idle(100);
        Dialog dialog = AppTestSupport.lastShownDialog(XLBasicAlertDialog.class);
        assertTrue(dialog.isShowing());
        assertEquals(hall.getString(com.dallerel.android.R.string.exit_app_dlg_msg),
                ((TextView) dialog.findViewById(com.xl.basic.xlui.R.id.dlg_title)).getText().toString());
        // Back alone only asks. The hall keeps running until the confirm button is pressed.
        assertFalse(hall.isFinishing());

        dialog.findViewById(com.xl.basic.xlui.R.id.dlg_confirm_btn).performClick();
        assertTrue(hall.isFinishing());
    }

    @Test
    public void refusedForcedUpgradeEndsTheApp() throws Exception {
        // Changes the served upgrade_type from 1 to 2, the value this test uses for a forced
        // upgrade.
        AppTestSupport.withBackendData("update.json",
                "\"upgrade_type\": 1", "\"upgrade_type\": 2", () -> {
            GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
            await("the update dialog", () -> hall.getSupportFragmentManager()
                    .findFragmentByTag(UpdateDialogFragment.FRAGMENT_TAG_UPDATE_DIALOG) != null);
            UpdateDialogFragment dialog = (UpdateDialogFragment) hall.getSupportFragmentManager()
                    .findFragmentByTag(UpdateDialogFragment.FRAGMENT_TAG_UPDATE_DIALOG);
            // Not cancelable, so only its close button ends the dialog, and that also ends the
            // app.
            assertFalse("back cannot close it", dialog.isCancelable());

            dialog.getView().findViewById(com.xl.basic.update.teenpatti.R.id.iv_close).performClick();
            idle(100);
            // Refusing a forced upgrade both kills the process and finishes the hall.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(hall.isFinishing());
        });
    }
}
