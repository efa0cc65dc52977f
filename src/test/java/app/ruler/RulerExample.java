/*
 * Builds a single screen with a RulerLabelView and a WaveView side by side, a SeekArc below them
 * and a CollapsingFrameLayout card at the bottom. It then lets the main looper run, sets the card
 * halfway, draws the decor view into a bitmap and writes it out as a PNG. There are no assertions,
 * so the test passes unless a step throws. Native graphics mode makes the drawing produce real
 * pixels, and the qualifiers fix the screen at 360x640 dp at xhdpi.
 */
package app.ruler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Example: RulerLabelView, SeekArc, WaveView and CollapsingFrameLayout on one screen, saved to
 * target/ruler-example.png. Run: mvn -q -B -o test -Dtest=RulerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class RulerExample {

    @Test
    public void showRulerViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The density is truncated to an int; at xhdpi it is 2, so 140 * dp is 280 px. A
        // fractional density such as 1.5 would drop to 1.
        int dp = (int) activity.getResources().getDisplayMetrics().density;

        RulerLabelView ruler = new RulerLabelView(activity);
        // Each setter returns the view, so the calls chain. The same drawable serves as both tick
        // and icon.
        ruler.setLabels(Arrays.asList("0 m", "10 m", "20 m", "30 m", "40 m", "50 m"))
                .setScale(10)
                .setBoldThreshold(2)
                .setTickDrawable(activity.getDrawable(R.drawable.small_circle))
                .setIconDrawable(activity.getDrawable(R.drawable.small_circle));

        WaveView wave = new WaveView(activity);
        wave.setActive(true);
        // Both colours carry alpha (0x80 and 0xB0), so the layers underneath show through.
        wave.setColors(0x8081D4FA, 0xB04FC3F7);
        wave.setStroke(3 * dp, 0xFF81D4FA);

        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // The row holds 140 + 180 = 320 dp, inside the 328 dp left after the screen's padding;
        // CENTER_VERTICAL centres the shorter wave against the ruler.
        top.addView(ruler, new LinearLayout.LayoutParams(140 * dp, 280 * dp));
        top.addView(wave, new LinearLayout.LayoutParams(180 * dp, 180 * dp));

        SeekArc arc = new SeekArc(activity);
        arc.setSweepAngle(300);
        arc.setStartOffset(30);
        arc.setProgressWidth(6 * dp);
        arc.setBackgroundWidth(3 * dp);
        arc.setRoundedCaps(true);
        arc.setProgress(60);
        // Only the left side is padded, so the arc sits 16 dp in from its box's left edge.
        arc.setPadding(16 * dp, 0, 0, 0);

        CollapsingFrameLayout card = new CollapsingFrameLayout(activity);
        card.setBackgroundColor(0xFF1E88E5);
        TextView cardText = new TextView(activity);
        cardText.setText("CollapsingFrameLayout");
        cardText.setTextColor(Color.WHITE);
        cardText.setTextSize(18);
        cardText.setGravity(Gravity.CENTER);
        card.addView(cardText);

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(0xFF263238);
        screen.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        screen.addView(top);
        LinearLayout.LayoutParams arcParams = new LinearLayout.LayoutParams(200 * dp, 200 * dp);
        arcParams.gravity = Gravity.CENTER_HORIZONTAL;
        screen.addView(arc, arcParams);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(240 * dp, 72 * dp);
        // The margins give a total of 240 + 48 = 288 dp, which fits the 328 dp content width.
        cardParams.setMargins(24 * dp, 24 * dp, 24 * dp, 0);
        screen.addView(card, cardParams);
        activity.setContentView(screen);
        // A simulated second lets layout and any posted frames finish before the card's progress
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.setProgress(0.5f); // half way from the rounded pill to full width
        // A second pass lets the card lay out and draw at its new progress before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = activity.getWindow().getDecorView();
        // The size is read after layout; before layout the width and height would be 0 and
        // createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/ruler-example.png");
        // Creates target when it is missing, so the stream below can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect; try-with-resources
            // closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
