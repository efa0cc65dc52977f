/*
 * Checks the three sources GameCenterTabManager takes the game center's bottom tabs from. These
 * are the config bundled with the app, the server answer shown in a live GameCenterActivity, and
 * the cache file that answer writes. The Kotlin singletons are called from Java, so callbacks
 * return Unit.INSTANCE. Results leave them through an AtomicReference that await polls.
 */
package com.dallerel.android.center.bottomnav;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.R;
import com.dallerel.android.center.GameCenterActivity;
import com.dallerel.android.ui.dialog.HomeOperatingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bottom tabs of the game center: from the bundled asset, from the server (with the operating
 * pendant and popup), from the cache the server answer leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTabsTest {

    /**
     * Reduces a tab list to its nav ids in order, so a whole list can be compared in a single
     * assertion.
     */
    private static List<String> navIds(List<? extends HomePageInfo> tabs) {
        List<String> ids = new ArrayList<>();
        for (HomePageInfo tab : tabs) {
            ids.add(tab.getNavId());
        }
        return ids;
    }

    @Test
    public void bundledConfigGivesTheDefaultTabs() throws Exception {
        AtomicReference<List<? extends HomePageInfo>> tabs = new AtomicReference<>();
        // The list is handed to the callback rather than returned. It is stored in the
        // AtomicReference, which await polls until it is non-null.
        GameCenterTabManager.INSTANCE.getDefaultConfig(list -> {
            tabs.set(list);
            return Unit.INSTANCE;
        });
        await("the default config", () -> tabs.get() != null);

        assertEquals(List.of("home", "invite"), navIds(tabs.get()));
        HomePageInfo invite = tabs.get().get(1);
        assertTrue(invite.isFragmentTab());
        assertEquals(1, invite.getFragmentIndex());
        // The second bundled tab carries a Hindi name, looked up by the hi-IN code.
        assertEquals("आमंत्रित करें", invite.getConfigNameByLanguageCode("hi-IN"));
    }

    @Test
    public void serverTabsShowInTheGameCenterAndAreCachedForTheNextStart() throws Exception {
        AppTestSupport.startBackendWithToken();
        ActivityController<GameCenterActivity> center = Robolectric.buildActivity(GameCenterActivity.class).setup();
        BottomNavLayout nav = center.get().findViewById(R.id.layout_bottom_tab);

        // Three children means the server's tab list has replaced the two bundled tabs.
        await("the server tabs", () -> nav.getChildCount() == 3);
        View pendant = center.get().findViewById(R.id.home_pendant);
        await("the operating pendant and home popup", () -> pendant.getVisibility() == View.VISIBLE
                && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof HomeOperatingDialog));
        // The cache is written asynchronously, so the file is polled until it holds the same three
        // tabs.
        await("the cache file", () -> {
            List<HomePageInfo> cached = BottomTabFileManager.INSTANCE.getConfigFromCacheFile();
            return cached != null && cached.size() == 3;
        });

        // Reloading as on application start reads the cache. Waiting for the icons as well checks
        // that every cached tab got its icon.
        GameCenterTabManager.INSTANCE.loadTabConfigOnApplicationCreate();
        await("the cached tabs with their icons", () -> GameCenterTabManager.INSTANCE.getTabConfigList().size() == 3
                && GameCenterTabManager.INSTANCE.isAllTabIconReady());
        // The server's order, kept in the cache, puts tp between home and invite.
        assertEquals(List.of("home", "tp", "invite"), navIds(GameCenterTabManager.INSTANCE.getTabConfigList()));
    }
}
