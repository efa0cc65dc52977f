/*
 * Tests a collapsing frame layout under Robolectric on a 320x480 mdpi screen. The layout is a
 * 200x100 child with 16-pixel margins inside a FrameLayout parent, and the test measures and lays
 * out the parent by hand. Each test drives the layout through setProgress, collapse or expand,
 * then checks its state, its live margin layout params and the text log written by its listener.
 * setUp lays the tree out once before any test runs, because the expected max height comes from
 * the measured height.
 */
package app.ruler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h480dp-mdpi")
public class CollapsingFrameLayoutTest {
    private FrameLayout parent;
    private CollapsingFrameLayout layout;
    /**
     * Shared event log: the listener appends each progress value followed by a space, and the
     * words "collapsed " or "expanded ", so a whole sequence can be compared as one string.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
        layout = new CollapsingFrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.setMargins(16, 16, 16, 16);
        parent.addView(layout, params);
        layout.setListener(new CollapseListener() {
            public void onCollapsed() { events.append("collapsed "); }
            public void onProgress(float progress) { events.append(progress).append(' '); }
            public void onExpanded() { events.append("expanded "); }
        });
        // Without this first pass the layout has no measured height, and the 50-pixel max height
        // checked later could not be expected.
        relayout();
    }

    private void relayout() {
        // Exact specs fix the parent at the full 320x480 screen, so the expanded width is expected
        // to reach 320.
        parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 320, 480);
    }

    @Test
    public void xmlRatioScalesTheMaxHeight() {
        // Builds a second layout from an attribute set so the collapse_ratio attribute is read at
        // construction, then attaches and lays it out like the one from setUp.
        layout = new CollapsingFrameLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.collapse_ratio, "0.5").build());
        parent.addView(layout, new FrameLayout.LayoutParams(200, 100));
        relayout();
        assertEquals(25f, layout.getConfig().getMaxHeight(), 0f); // half the height, halved
    }

    @Test
    public void progressMovesBetweenCollapsedAndExpanded() {
        assertEquals(ExpandState.COLLAPSED, layout.getState());
        assertEquals(50f, layout.getConfig().getMaxHeight(), 0f); // half the height, ratio 1

        // A value between 0 and 1 is expected to put the layout into PROGRESSING and to
        // interpolate its params in place.
        layout.setProgress(0.25f);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        assertEquals(ExpandState.PROGRESSING, layout.getState());
        // Width 200 + 0.25 * (320 - 200) = 230, and each 16-pixel margin shrinks by a quarter to
        // 16 * 0.75 = 12.
        assertEquals(230, p.width); // a quarter of the way from 200 to the screen's 320
        assertEquals(12, p.leftMargin);

        layout.setProgress(1f);
        assertEquals(ExpandState.EXPANDED, layout.getState());
        assertEquals(320, p.width);
        assertEquals(0, p.topMargin);

        layout.setProgress(1.5f); // out of range: ignored
        assertEquals(ExpandState.EXPANDED, layout.getState());
        // The log holds one progress entry and one expanded event: the 0.25 step is logged as
        // 0.75, the step to 1 logs "expanded ", and the ignored 1.5 adds nothing.
        assertEquals("0.75 expanded ", events.toString());
    }

    @Test
    public void collapseAnimatesToExpandedAndExpandBack() {
        layout.collapse();
        // Advancing the main looper by 500 ms lets the posted animation run to its end before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ExpandState.EXPANDED, layout.getState());

        layout.expand();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ExpandState.COLLAPSED, layout.getState());
        // After expand() and the animation, the width is expected to return to the 200 pixels set
        // in setUp.
        assertEquals(200, layout.getLayoutParams().width);
    }
}
