/*
 * Checks that page URLs from the server's global config reach the screens once AppInitiator's
 * launch work has loaded them. pageOf sends a settings deep link through SettingsDispatchActivity
 * and returns the URL of the page it starts. The test polls that URL until the server's balance
 * page appears. It then clicks Google login and reads the web login URL.
 */
package com.dallerel.android.config;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.app.AppInitiator;
import com.dallerel.android.center.settings.SettingsDispatchActivity;
import com.dallerel.android.core.R;
import com.dallerel.android.core.account.login.TPLoginActivity2;
import com.dallerel.android.core.games.webview.WebLoginActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The global config (web_url of tp_config) as the launch loads it, reaching the screens that
 * open its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalConfigureTest {

    /** The page a settings link opens in the in-app browser. */
    private static String pageOf(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tpboss://dallerel.com/settings/" + path + "?from=me"));
        SettingsDispatchActivity dispatch = Robolectric.buildActivity(SettingsDispatchActivity.class, link).setup().get();
        Intent page = shadowOf(dispatch).getNextStartedActivity();
        // Null when the dispatcher started nothing.
        return page == null ? null : page.getStringExtra("url");
    }

    @Test
    public void serverPageUrlsReachTheSettingsLinksAndTheGoogleLogin() throws Exception {
        AppTestSupport.startBackendWithToken();
        // Starts the launch work that fetches the global config. The URLs change only once it
        // arrives, hence the polling below.
        AppInitiator.INSTANCE.initLaunchBusiness();
        await("the server's balance page", () ->
                "https://h5.cardgame.example/wallet/balance.html?from=me".equals(pageOf("balance")));

        TPLoginActivity2 login = Robolectric.buildActivity(TPLoginActivity2.class).setup().get();
        login.findViewById(R.id.btn_google_login).performClick();
        // Google login is started for a result, so its intent is read from the for-result queue.
        Intent webLogin = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("https://h5.cardgame.example/login/google.html?onlygoogle=1&autoclick=google&hidecontent=0",
                webLogin.getStringExtra(WebLoginActivity.EXTRA_URL));
    }
}
