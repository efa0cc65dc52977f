/*
 * Checks where Splash2Activity leads according to the show_cash setting served by the backend. The
 * helper grants READ_PHONE_STATE so the splash skips its permission branch, launches the splash
 * and polls until it starts a screen. With the default settings and a token, the next screen is
 * TPLoginActivity2, which holds a PendingIntent for GameHallActivity. With show_cash served as
 * false in settings.json, the splash goes straight to GameActivity, which stays open after setup.
 */
package com.dallerel.android.launch;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.center.GameHallActivity;
import com.dallerel.android.core.account.login.TPLoginActivity2;

import java.util.concurrent.atomic.AtomicReference;


import org.cocos2dx.javascript.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash's AB plan from the server: the cash plan (A) goes through the login gate to the hall,
 * plan B skips the login and opens the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPlanTest {

    /** Launches the splash with READ_PHONE_STATE held and returns the screen it starts. */
    private static Intent nextScreenOfTheSplash() throws Exception {
        // Holding the permission before launch keeps the splash from requesting it, so the flow
        // goes on to the plan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        // The plan arrives over the network, so the screen is started later;
        // getNextStartedActivity consumes the intent, so it is kept in the reference as soon as it
        // is seen.
        await("the next screen", () -> {
            next.set(shadowOf(splash).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    @Test
    public void cashPlanWithoutLoginOpensTheLoginThatLeadsToTheHall() throws Exception {
        AppTestSupport.startBackendWithToken();
        Intent login = nextScreenOfTheSplash();
        assertEquals(TPLoginActivity2.class.getName(), login.getComponent().getClassName());
        PendingIntent afterLogin = login.getParcelableExtra("PendingIntentOnLogin");
        assertEquals(GameHallActivity.class.getName(),
                shadowOf(afterLogin).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noCashPlanOpensTheGameActivityWithoutLogin() throws Exception {
        // Runs the block with settings.json served with show_cash false instead of true.
        AppTestSupport.withBackendData("settings.json",
                "\"show_cash\": true", "\"show_cash\": false", () -> {
            Intent next = nextScreenOfTheSplash();
            assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());

            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            // Staying open shows that GameActivity accepts the splash's intent without a login.
            assertFalse(game.isFinishing());
        });
    }
}
