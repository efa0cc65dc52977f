/*
 * Drives GamesDispatchActivity with games/start deep links and follows the screen it starts. The
 * dispatch helper builds the activity from a VIEW intent, requires it to have finished itself, and
 * returns the next started intent. With xl_login=-1 and a backend that holds a token, the link
 * goes straight to WebMobileGamePageActivity. The test then launches that activity and waits until
 * its WebView has loaded a local file carrying the same g_archive. Without xl_login, a guest is
 * sent to TPLoginActivity2, which holds a PendingIntent for the game page.
 */
package com.dallerel.android.core.games;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.core.R;
import com.dallerel.android.core.account.login.TPLoginActivity2;
import com.dallerel.android.core.games.webview.WebMobileGamePageActivity;
import com.dallerel.android.core.games.webview.custom.CustomWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The games/start deep link: its login level, then the game page that downloads its archive. */
@RunWith(RobolectricTestRunner.class)
public class GamesDispatchTest {

    private static Intent dispatch(String link) {
        GamesDispatchActivity dispatch = Robolectric.buildActivity(GamesDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The dispatcher only routes the link; if it stayed open it would sit under the started
        // screen, so the test requires it to finish right after setup.
        assertTrue(dispatch.isFinishing());
        return shadowOf(dispatch).getNextStartedActivity();
    }

    @Test
    public void gameLinkWithoutLoginOpensThePageThatLoadsTheDownloadedArchive() throws Exception {
        AppTestSupport.startBackendWithToken();
        Intent page = dispatch("tpboss://dallerel.com/games/start?g_archive=tpboss.platform.gamehall&xl_login=-1");
        assertEquals(WebMobileGamePageActivity.class.getName(), page.getComponent().getClassName());

        WebMobileGamePageActivity game = Robolectric.buildActivity(WebMobileGamePageActivity.class, page).setup().get();
        WebView web = ((CustomWebView) game.findViewById(R.id.web_view)).getWebView();
        ShadowWebView shadow = shadowOf(web);
        // The archive is fetched in the background, so the loaded URL appears only some time after
        // setup.
        await("the game page", () -> shadow.getLastLoadedUrl() != null);
        Uri loaded = Uri.parse(shadow.getLastLoadedUrl());
        // A real file path shows the page comes from the downloaded, unpacked archive and not from
        // the app's assets; the URL is the failure message.
        assertTrue(loaded.toString(), new File(loaded.getPath()).isFile());
        assertEquals("tpboss.platform.gamehall", loaded.getQueryParameter("g_archive"));
    }

    @Test
    public void gameLinkOfTheDefaultLevelAsksAGuestForAnAccountLogin() throws Exception {
        Intent login = dispatch("tpboss://dallerel.com/games/start?g_archive=tpboss.platform.gamehall");
        assertEquals(TPLoginActivity2.class.getName(), login.getComponent().getClassName());
        // The login screen keeps the game page as a PendingIntent, so the target is read from the
        // intent saved inside it.
        PendingIntent afterLogin = login.getParcelableExtra("PendingIntentOnLoginAccount");
        assertEquals(WebMobileGamePageActivity.class.getName(),
                shadowOf(afterLogin).getSavedIntent().getComponent().getClassName());
    }
}
