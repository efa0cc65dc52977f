/*
 * On each animator frame, stores the animated float as the ruler's offset and derives the current
 * value from it. It then redraws and reports through onProgressUpdate when a listener is set.
 */
package app.ruler;

import android.animation.ValueAnimator;

class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final RulerView view;
    ValueUpdateListener(RulerView view) {
        this.view = view;
    }
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.animatedOffset = ((Float) animation.getAnimatedValue()).floatValue();
        // Value = (offset - startOffset) * valueSpan / scaleLength + minValue, the same mapping
        // ProgressFinishListener uses at the end.
        this.view.currentValue = (((this.view.animatedOffset - this.view.startOffset) * this.view.valueSpan) / this.view.scaleLength) + this.view.minValue;
        this.view.invalidate();
        if (this.view.progressListener != null) {
            this.view.progressListener.onProgressUpdate(this.view, this.view.getIndex(), this.view.getValue(), true);
        }
    }
}
