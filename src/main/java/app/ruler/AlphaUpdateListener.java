/*
 * Drives the chart's highlight paint alpha from an animator's integer value and asks for a redraw
 * after every frame.
 */
package app.ruler;

import android.animation.ValueAnimator;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ChartView owner;

    AlphaUpdateListener(ChartView owner) {
        this.owner = owner;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = ((Integer) animation.getAnimatedValue()).intValue();
        // At 30 or below, the highlight target is cleared and alpha is reset to 100 instead of
        // taking the low value.
        if (alpha <= 30) {
            this.owner.highlightPaint.setAlpha(100);
            this.owner.highlightTarget = null;
        } else {
            this.owner.highlightPaint.setAlpha(alpha);
        }
        this.owner.postInvalidate();
    }
}
