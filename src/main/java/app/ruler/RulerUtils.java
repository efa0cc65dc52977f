package app.ruler;

/**
 * Normalises the colors and sizes handed to RulerOptions.
 */
public class RulerUtils {

    private RulerUtils() {
    }

    /**
     * A color given as plain 0xRRGGBB (alpha byte 0) is made opaque; a color with an alpha byte is
     * kept as given.
     */
    static int resolveColor(int color) {
        // Example: 0x2196F3 becomes 0xFF2196F3, and 0x802196F3 is kept. A zero color becomes
        // opaque black.
        return (color >>> 24) == 0 ? color | 0xFF000000 : color;
    }

    /**
     * Converts a size in dp to pixels of the display.
     */
    static int resolveSize(int dp) {
        return DrawUtils.dpToPixels(dp);
    }
}
