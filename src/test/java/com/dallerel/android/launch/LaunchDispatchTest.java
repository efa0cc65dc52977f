/*
 * Checks which screen LaunchDispatch.resolveJumpIntent picks for a deep link. assertRoute requires
 * the intent's component to be the expected activity and its data to be the original link, so
 * query parameters such as from reach the screen unchanged. The link itself serves as the failure
 * message. The routed links use the tpboss, tpboss2 and tpboss3 schemes on the dallerel.com host,
 * while an https scheme, another host or an unknown path gives null.
 */
package com.dallerel.android.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallerel.android.center.GameHallActivity;
import com.dallerel.android.center.settings.AboutActivity;
import com.dallerel.android.center.settings.MeActivity;
import com.dallerel.android.center.settings.SettingsDispatchActivity;
import com.dallerel.android.center.settings.UserInfoActivity;
import com.dallerel.android.core.games.GamesDispatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The deep-link routes LaunchDispatch registers, under each of the app's schemes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchDispatchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertRoute(String link, Class<? extends Activity> target) {
        // The third argument is null in every call here.
        Intent intent = LaunchDispatch.INSTANCE.resolveJumpIntent(context, Uri.parse(link), null);
        assertEquals(link, target.getName(), intent.getComponent().getClassName());
        // Uri equality compares the full string form, so the whole link, query included, must be
        // carried into the intent.
        assertEquals(link, Uri.parse(link), intent.getData());
    }

    @Test
    public void linksOpenTheirScreens() {
        assertRoute("tpboss://dallerel.com/settings/me", MeActivity.class);
        assertRoute("tpboss2://dallerel.com/settings/about", AboutActivity.class);
        assertRoute("tpboss3://dallerel.com/settings/myaccount", UserInfoActivity.class);
        assertRoute("tpboss://dallerel.com/settings/terms?from=login", SettingsDispatchActivity.class);
        // The main path with a query and the main/hall path both lead to the hall.
        assertRoute("tpboss://dallerel.com/main?from=language", GameHallActivity.class);
        assertRoute("tpboss://dallerel.com/main/hall", GameHallActivity.class);
        assertRoute("tpboss://dallerel.com/games/start?g_archive=tpboss.gt1.teenpatti", GamesDispatchActivity.class);
    }

    @Test
    public void otherSchemesHostsAndPathsAreNotRouted() {
        assertNull(LaunchDispatch.INSTANCE.resolveJumpIntent(context, Uri.parse("https://dallerel.com/main"), null));
        assertNull(LaunchDispatch.INSTANCE.resolveJumpIntent(context, Uri.parse("tpboss://example.com/main"), null));
        assertNull(LaunchDispatch.INSTANCE.resolveJumpIntent(context, Uri.parse("tpboss://dallerel.com/shop"), null));
    }
}
