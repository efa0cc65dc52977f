/*
 * Reads the collapse ratio attribute and the screen width once, at construction. The first
 * reported size then fixes the view's width and a maximum height. CollapsingFrameLayout uses these
 * as the bounds of its animation: the screen width is the widest state and getMaxHeight() is the
 * largest corner radius.
 */
package app.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CollapseConfig {
    private static final float defaultRatio = 1.0f;
    private int screenWidth;
    private float ratio;
    private float maxHeight;
    private boolean initialized;
    private int width;
    private float elevation;

    public CollapseConfig(Context context, AttributeSet attrs) {
        initialized = false;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CollapsingFrameLayout);
        ratio = attributes.getFloat(R.styleable.CollapsingFrameLayout_collapse_ratio, defaultRatio);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        attributes.recycle();
        // Only the upper bound is clamped: a ratio above 1 becomes 1, while zero or negative
        // ratios pass through.
        if (ratio > 1) {
            ratio = 1;
        }
    }

    public int getWidth() {
        return width;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void initSize(int w, int h) {
        // Later size changes are ignored, so width and maxHeight keep the first layout's values.
        if (!initialized) {
            initialized = true;
            width = w;
            // h / 2 is integer division and happens before the ratio applies, so h = 301 with
            // ratio 0.5 gives 150 * 0.5 = 75.
            maxHeight = h / 2 * ratio;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public float getElevation() {
        return elevation;
    }
}
