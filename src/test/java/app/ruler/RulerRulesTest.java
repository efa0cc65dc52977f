/*
 * Checks small helpers at xhdpi: rounding to a multiple of five, alpha scaling, dp-to-pixel
 * conversion and RulerUnit ordering. It also checks that PaintBuilder rejects an empty list with a
 * non-empty message.
 */
package app.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class RulerRulesTest {

    @Test
    public void unitAndSizeConversions() {
        // As tested, magnitudes move up to the next multiple of five away from zero (12 to 15, -3
        // to -5), and 0 stays 0.
        assertEquals(15, DrawUtils.roundToMultipleOfFive(12));
        assertEquals(-5, DrawUtils.roundToMultipleOfFive(-3));
        assertEquals(0, DrawUtils.roundToMultipleOfFive(0));
        // Alpha 0xC8 is 200, and 200 * 0.5 = 100 = 0x64, with the RGB bytes kept; a factor of 3
        // leaves the colour unchanged.
        assertEquals(0x64112233, ResourceUtils.applyAlpha(0xC8112233, 0.5f));
        assertEquals(0xC8112233, ResourceUtils.applyAlpha(0xC8112233, 3f));
        assertEquals(20, DrawUtils.dpToPixels(10)); // xhdpi: 2 px per dp

        List<RulerUnit> units = new ArrayList<>(Arrays.asList(new RulerUnit(3f), new RulerUnit(-1f), new RulerUnit(2f)));
        // Sorting goes by RulerUnit's own ordering, ascending by value here.
        Collections.sort(units);
        assertEquals(-1f, units.get(0).getValue(), 0f);
        assertEquals(3f, units.get(2).getValue(), 0f);
    }

    @Test
    public void paintBuilderRejectsEmptyData() {
        try {
            new PaintBuilder().addDataWithColors(new ArrayList(), 0xFF000000);
            fail();
        } catch (IllegalArgumentException expected) {
            // Only a non-empty message is required, not its wording.
            assertTrue(expected.getMessage().length() > 0);
        }
    }
}
