package app.ruler;

import android.view.View;

/**
 * One view to be marked by the highlight layer, with the color of its mark.
 */
public class HighlightItem {
    private final View targetView;
    private final int color;

    /**
     * Package-private; items are made through HighlightItemBuilder. The color is used as given.
     */
    HighlightItem(View targetView, int color) {
        this.targetView = targetView;
        this.color = color;
    }

    public View getTargetView() {
        return targetView;
    }

    int getColor() {
        return color;
    }
}
