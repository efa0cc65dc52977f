package app.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartViewTest {

    /** With a paused choreographer a frame comes per idle call, so time goes in frame steps. */
    private static void advance(int millis) {
        // One step is 16 ms, about a 60 Hz frame, so 800 ms is 50 frames. A remainder still costs
        // a full step.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void paintsWaitForTheLayoutThenUnitsAreRevealedInTurn() {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the reveal can be seen midway
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView chart = new ChartView(activity);
        List<RulerUnit> units = Arrays.asList(new RulerUnit(4f), new RulerUnit(0.5f), new RulerUnit(9f));
        PaintBuilder builder = new PaintBuilder().addDataWithColors(units, 0xFF1E88E5, 0xFF43A047);
        builder.applyTo(chart, true);
        // Runs pending work first, so the zero count shows that drawing waits for layout and not
        // just for the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chart.animationCount); // nothing drawn before the chart has a size

        activity.setContentView(chart, new ViewGroup.LayoutParams(300, 200));
        // At 800 ms the first unit is mid-reveal and the third has not started, so reveals run in
        // list order.
        advance(800);
        assertEquals(1, chart.animationCount);
        assertEquals(0f, units.get(2).getPosition().y, 0.01f); // highest value at the top
        assertEquals(200f, units.get(1).getPosition().y, 0.01f); // lowest at the bottom
        assertTrue(units.get(0).getFactor() > 0f && units.get(0).getFactor() < 1f); // revealing
        assertEquals(1f, units.get(1).getFactor(), 0f); // |value| below 1 shows at once
        assertEquals(0f, units.get(2).getFactor(), 0f); // not reached yet

        // 2000 ms more lets every reveal finish.
        advance(2000);
        for (RulerUnit unit : units) {
            assertEquals(1f, unit.getFactor(), 0f);
        }
    }
}
