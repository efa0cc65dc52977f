package app.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
        assertEquals(15, DrawUtils.roundToMultipleOfFive(12));
        assertEquals(-5, DrawUtils.roundToMultipleOfFive(-3));
        assertEquals(0, DrawUtils.roundToMultipleOfFive(0));
        assertEquals(0x64112233, ResourceUtils.applyAlpha(0xC8112233, 0.5f));
        assertEquals(0xC8112233, ResourceUtils.applyAlpha(0xC8112233, 3f));
        assertEquals(20, DrawUtils.dpToPixels(10)); // xhdpi: 2 px per dp

        List<RulerUnit> units = new ArrayList<>(Arrays.asList(new RulerUnit(3f), new RulerUnit(-1f), new RulerUnit(2f)));
        Collections.sort(units);
        assertEquals(-1f, units.get(0).getValue(), 0f);
        assertEquals(3f, units.get(2).getValue(), 0f);
    }

    @Test
    public void optionsAreResolvedAndHandedToTheApplier() {
        final RulerOptions[] applied = new RulerOptions[1];
        RulerOptions options = new RulerOptions(o -> applied[0] = o)
                .setTickLength(8)
                .setMarkerOffset(3)
                .setScale(2f)
                .setColor(0x3366CC)
                .setAccentColor(0x803366CC)
                .setEndPadding(10);
        options.apply();

        assertSame(options, applied[0]);
        assertEquals(8, applied[0].getTickSpacing());
        assertEquals(8, applied[0].getStartPadding());
        assertEquals(3, applied[0].getMarkerOffset());
        assertEquals(2f, applied[0].getBaseline(), 0f);
        assertEquals(0xFF3366CC, applied[0].getColor());
        assertEquals(0x803366CC, applied[0].getAccentColor());
        assertEquals(20, applied[0].getEndPadding()); // 10 dp
    }

    @Test
    public void paintBuilderRejectsEmptyData() {
        try {
            new PaintBuilder().addDataWithColors(new ArrayList(), 0xFF000000);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
    }
}
