/*
 * Tests how SeekArc turns a touch point into progress on a 400x400 arc. The expected angle is
 * measured from 12 o'clock in the arc's direction and is scaled to progress as a share of the
 * sweep angle. Touches past the sweep or close to the centre are expected to leave progress as it
 * was. The listener records progress only for user changes, which separates touch updates from
 * setProgress calls. The last test builds a SeekArc and a WaveView from attribute sets and reads
 * the values back through their getters.
 */
package app.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekArcTest {
    private SeekArc arc;
    /**
     * A one-element array lets the anonymous listener write a value the tests can read. It starts
     * at -1, and the listener stores -2 for any change not made by the user.
     */
    private final int[] reported = {-1};

    @Before
    public void setUp() {
        arc = new SeekArc(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(arc);
        arc.setOnSeekArcChangeListener(new SeekArcListener() {
            public void onStartTrackingTouch(SeekArc seekArc) { }
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                reported[0] = fromUser ? progress : -2;
            }
            public void onStopTrackingTouch(SeekArc seekArc) { }
        });
        // 400 x 400: centre (200, 200), radius 200, touches within 50 of the centre are ignored.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // Measuring and laying out at 400x400 gives the centre (200, 200) that every touch
        // coordinate below is worked from.
        arc.measure(spec, spec);
        arc.layout(0, 0, 400, 400);
    }

    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each call sends only an ACTION_DOWN event, so every touch is judged on its own, with no
        // drag state carried over from an earlier touch.
        arc.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void progressFollowsTheTouchAngleFromTwelveOClock() {
        // With a 360-degree sweep and max 100, 180 degrees gives 180 / 360 * 100 = 50.
        touch(200, 390); // straight below the centre: 180 of 360 degrees
        assertEquals(50, arc.getProgress());
        assertEquals(50, reported[0]);

        arc.setSweepAngle(270);
        touch(390, 200); // 3 o'clock: 90 of 270 degrees
        // 90 / 270 * 100 is 33.3, and the test expects 33.
        assertEquals(33, arc.getProgress());
        touch(10, 200); // 9 o'clock: the arc's end
        assertEquals(100, arc.getProgress());
    }

    @Test
    public void touchesPastTheArcOrNearTheCentreLeaveProgress() {
        arc.setSweepAngle(270);
        arc.setProgress(20);
        assertEquals(-2, reported[0]);
        // Relative to the centre this point is (-140, -140), up and to the left. Measured
        // clockwise from 12 o'clock that is 315 degrees, beyond the 270-degree sweep.
        touch(60, 60);   // about 315 degrees, past the 270 degree arc
        // This point lies (10, 30) from the centre, a distance of about 31.6. That is inside the
        // 50-pixel zone where touches are expected to be ignored.
        touch(210, 230); // inside the dead zone round the centre
        assertEquals(20, arc.getProgress());

        arc.setClockwise(false);
        // Counter-clockwise, 9 o'clock is 90 degrees from 12, so the test expects the same 33 as 3
        // o'clock gave when clockwise.
        touch(10, 200);  // mirrored: 9 o'clock is 90 degrees
        assertEquals(33, arc.getProgress());
    }

    @Test
    public void xmlAttributesSetTheArcAndTheWave() {
        AttributeSet arcAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.seekarc_max, "200")
                .addAttribute(R.attr.seekarc_progress, "50")
                .addAttribute(R.attr.seekarc_start_offset, "30")
                .addAttribute(R.attr.seekarc_clockwise, "false")
                .build();
        // All four seekarc attributes are given as strings in the attribute set and are expected
        // back as typed values from the getters.
        SeekArc fromXml = new SeekArc(RuntimeEnvironment.getApplication(), arcAttrs);
        assertEquals(200, fromXml.getMax());
        assertEquals(50, fromXml.getProgress());
        assertEquals(30, fromXml.getStartOffset());
        assertFalse(fromXml.isClockwise());

        AttributeSet waveAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wave_frequency, "0.2")
                .addAttribute(R.attr.wave_active, "false")
                .build();
        // The wave attributes go through the same constructor path: a float frequency, and a
        // boolean that is expected to leave the view inactive.
        WaveView wave = new WaveView(RuntimeEnvironment.getApplication(), waveAttrs);
        assertEquals(0.2f, wave.getFrequency(), 0f);
        assertFalse(wave.isActive());
    }
}
