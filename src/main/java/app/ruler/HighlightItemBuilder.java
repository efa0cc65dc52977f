package app.ruler;

import android.view.View;

/**
 * Builds a HighlightItem from a target view and a mark color.
 */
public class HighlightItemBuilder {
    private View targetView;
    private int color;

    public HighlightItemBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public HighlightItemBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Fields that were never set are passed on as they are: the target as null and the color as 0.
     */
    public HighlightItem build() {
        return new HighlightItem(targetView, color);
    }
}
