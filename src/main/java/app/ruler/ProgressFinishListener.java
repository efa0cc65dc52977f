/*
 * When an animation ends or is cancelled, recomputes the view's value from the last animated
 * offset, clears the animating flag, marks the view settled and redraws. Only a normal end calls
 * onProgressEnd.
 */
package app.ruler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ProgressFinishListener extends AnimatorListenerAdapter {
    final RulerView view;

    ProgressFinishListener(RulerView view) {
        this.view = view;
    }
    public void onAnimationEnd(Animator animation) {
        // Linear offset-to-value mapping. With startOffset 0, scaleLength 200, valueSpan 100 and
        // minValue 10, an offset of 50 gives 50*100/200+10 = 35.
        this.view.currentValue = (((this.view.animatedOffset - this.view.startOffset) * this.view.valueSpan) / this.view.scaleLength) + this.view.minValue;
        this.view.animating = false;
        this.view.settled = true;
        this.view.invalidate();
        if (this.view.progressListener != null) {
            this.view.progressListener.onProgressEnd(this.view, this.view.getIndex(), this.view.getValue(), true);
        }
    }
    public void onAnimationCancel(Animator animation) {
        this.view.currentValue = (((this.view.animatedOffset - this.view.startOffset) * this.view.valueSpan) / this.view.scaleLength) + this.view.minValue;
        this.view.animating = false;
        this.view.settled = true;
        this.view.invalidate();
    }
}
