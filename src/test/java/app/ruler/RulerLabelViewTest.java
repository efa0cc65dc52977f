/*
 * Lays out a RulerLabelView with five labels in a 400x1000 px window and checks the label views it
 * builds: their text, which ones are bold or coloured, and that each label is centred on the ruler
 * position given for it. It then taps slightly past the third label and releases there. After the
 * settle time, the ruler must rest on index 2 with value 20 and report exactly that through
 * onProgressEnd. The layout idle must run before the positions are read, and the touch needs the
 * positions first.
 */
package app.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class RulerLabelViewTest {

    @Test
    public void labelsSitOnTheRulerAndTheIconSettlesOnTheNearestOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RulerLabelView view = new RulerLabelView(activity);
        view.setLabels(Arrays.asList("0", "10", "20", "30", "40")).setScale(10).setBoldThreshold(1);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 1000));
        // Runs layout and pending posts so label positions and heights are known.
        shadowOf(Looper.getMainLooper()).idle();

        // Both children are found by id inside the view, so the test depends on those ids.
        RulerView ruler = view.findViewById(R.id.arc_ruler);
        ViewGroup labels = view.findViewById(R.id.layout_dialer_labels);
        assertEquals(5, labels.getChildCount());
        TextView second = (TextView) labels.getChildAt(1);
        TextView third = (TextView) labels.getChildAt(2);
        assertEquals("10", second.getText().toString());
        assertEquals(Typeface.BOLD, second.getTypeface().getStyle());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.blue_light), third.getCurrentTextColor());
        // getLabelPositions returns a list that is not typed as Float, hence the cast.
        float thirdPosition = (Float) ruler.getLabelPositions().get(2);
        // The label's top plus half the label height equals the ruler position, so the label is
        // centred vertically on it.
        assertEquals(thirdPosition, third.getY() + ruler.getLabelHeight() / 2, 0.01f);

        // -1 marks "never called"; an array lets the anonymous listener write to it.
        final float[] end = {-1, -1};
        // Only onProgressEnd records anything, so the final check sees just the end report.
        ruler.progressListener = new ProgressListener() {
            public void onProgressChanged(RulerView rulerView, int i, float f) { }
            public void onProgressEnd(RulerView rulerView, int i, float f, boolean v) {
                end[0] = i;
                end[1] = f;
            }
            public void onProgressUpdate(RulerView rulerView, int i, float f, boolean v) { }
        };
        long now = SystemClock.uptimeMillis();
        float near = thirdPosition + 30; // a little past the third label
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, near, 0));
        // The down event alone already moves the value past the third label's 20.
        assertTrue(ruler.getValue() > 20);
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, near, 0));
        // Half a simulated second lets the ruler settle after the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // It snaps back to the nearest label: index 2 and value 20, matching what the listener
        // received.
        assertEquals(2, ruler.getIndex());
        assertEquals(20f, ruler.getValue(), 0.01f);
        assertEquals(2f, end[0], 0f);
        assertEquals(20f, end[1], 0.01f);
    }
}
