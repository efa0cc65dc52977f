package com.dallerel.android.launch;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.dallerel.android.AppTestSupport;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import org.cocos2dx.javascript.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plan B: the server's AB plan has no cash plan, so the splash skips the login and opens the game. */
@RunWith(RobolectricTestRunner.class)
public class PlanBTest {

    @Test
    public void noCashPlanOpensTheGameActivityWithoutLogin() throws Exception {
        BackendServer planB = AppTestSupport.restartBackendWith("settings.json",
                "\"show_cash\": true", "\"show_cash\": false");
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
            AtomicReference<Intent> next = new AtomicReference<>();
            await("the next screen", () -> {
                next.set(shadowOf(splash).getNextStartedActivity());
                return next.get() != null;
            });
            assertEquals(GameActivity.class.getName(), next.get().getComponent().getClassName());

            GameActivity game = Robolectric.buildActivity(GameActivity.class, next.get()).setup().get();
            assertFalse(game.isFinishing());
        } finally {
            planB.stop();
            AppTestSupport.startBackendWithToken();
        }
    }
}
