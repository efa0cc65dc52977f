/*
 * Drives the game center against the backend's grids.json to check the operating pendant and the
 * home popup. openCenter builds a fully set-up activity. popups narrows every dialog Robolectric
 * recorded as shown down to HomeOperatingDialog instances. openedPage drains an activity's queue
 * of started intents to find the last in-app browser URL. Each test awaits the asynchronous server
 * data before clicking, and then reads the started intents.
 */
package com.dallerel.android.center;

import static com.dallerel.android.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dallerel.android.AppTestSupport;
import com.dallerel.android.R;
import com.dallerel.android.core.webview.AppWebBrowserActivity;
import com.dallerel.android.ui.dialog.HomeOperatingDialog;

import java.util.List;
import java.util.stream.Collectors;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The operating pendant and home popup of the game center, from the stand-in's grids.json.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterOperatingTest {

    private static GameCenterActivity openCenter() {
        return Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, closed or not, so this list only
     * grows. That is why the second visit expects two popups, not one.
     */
    private static List<Dialog> popups() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof HomeOperatingDialog).collect(Collectors.toList());
    }

    /** The URL of the in-app browser page the activity started last, or null. */
    private static String openedPage(Activity activity) {
        String url = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue.
        // Intents for other activities are skipped, and a later browser intent overrides an
        // earlier one.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (AppWebBrowserActivity.class.getName().equals(i.getComponent().getClassName())) {
                url = i.getStringExtra("url");
            }
        }
        // Null when no browser intent was queued, as after the popup's close button.
        return url;
    }

    @Test
    public void pendantShowsItsImageOnTheFirstPageOnlyAndOpensItsPage() throws Exception {
        AppTestSupport.startBackendWithToken();
        GameCenterActivity center = openCenter();
        ImageView pendant = center.findViewById(R.id.home_pendant);
        ViewPager pager = center.findViewById(R.id.view_pager);
        // The pendant image and the pager's adapter both arrive asynchronously, so all three
        // conditions are polled together before the pendant is clicked.
        await("the pendant image and the tabs", () -> pendant.getVisibility() == View.VISIBLE
                && pendant.getDrawable() != null && pager.getAdapter() != null);

        pendant.performClick();
        assertEquals("https://h5.cardgame.example/activity/pendant.html", openedPage(center));

        // Index 2 is a page other than the first, where the pendant is hidden. Going back to index
        // 0 shows it again.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, pendant.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, pendant.getVisibility());
    }

    @Test
    public void homePopupShowsOnEachVisitItsPosterOpensItsPageAndCloseOnlyCloses() throws Exception {
        AppTestSupport.startBackendWithToken();
        GameCenterActivity first = openCenter();
        // The popup is raised only once the operating data comes back, hence the polling instead
        // of a direct check.
        await("the home popup", () -> popups().size() == 1);
        Dialog popup = popups().get(0);
        // Close must dismiss the popup without starting the browser, so openedPage returns null
        // for this activity.
        popup.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
        assertNull(openedPage(first));

        GameCenterActivity second = openCenter();
        // A second activity counts as a new visit, so the popup shows again. That makes two
        // recorded popups, and index 1 is the new one.
        await("the home popup of the next visit", () -> popups().size() == 2);
        Dialog again = popups().get(1);
        // The poster both dismisses the popup and opens its page in the in-app browser.
        again.findViewById(R.id.iv_poster).performClick();
        assertFalse(again.isShowing());
        assertEquals("https://h5.cardgame.example/activity/popup.html", openedPage(second));
    }

    @Test
    public void noPendantWhenTheServerHasNoGridForIt() throws Exception {
        // The pattern matches the gif_pendant array with everything up to its first closing
        // bracket and empties it. The server then answers with no pendant grid.
        AppTestSupport.withBackendData("grids.json",
                "\"gif_pendant\": \\[[^\\]]*\\]", "\"gif_pendant\": []", () -> {
            GameCenterActivity center = openCenter();
            await("the home popup", () -> popups().size() == 1);
            // The pendant's answer (asked first) has had time to come back too.
            Thread.sleep(1000);
            // Then runs whatever that answer posted to the main thread, so the checks below see
            // its effect.
            ShadowLooper.idleMainLooper();
            ImageView pendant = center.findViewById(R.id.home_pendant);
            // Both the visibility and the drawable are checked, so an image that was loaded but
            // hidden would fail too.
            assertEquals(View.GONE, pendant.getVisibility());
            assertNull(pendant.getDrawable());
        });
    }
}
