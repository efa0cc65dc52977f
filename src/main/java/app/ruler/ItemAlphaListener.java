/*
 * On each animator frame, applies the chart's current animation factor to every RulerUnit from a
 * fixed start index up to the animated index.
 */
package app.ruler;

import android.animation.ValueAnimator;

import java.util.List;

class ItemAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final List items;
    final ChartView owner;
    final int start;

    ItemAlphaListener(ChartView owner, int start, List items) {
        this.owner = owner;
        this.start = start;
        this.items = items;
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        int i = this.start;
        // The upper bound is read again on each pass, and units already reached get the factor
        // again on every frame.
        while (i <= ((Integer) animator.getAnimatedValue()).intValue()) {
            ((RulerUnit) this.items.get(i)).animateFactor(this.owner.animationFactor);
            i++;
        }
    }
}
