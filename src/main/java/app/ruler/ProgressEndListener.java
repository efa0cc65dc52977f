/*
 * Clears the view's animating flag and redraws when an animation ends or is cancelled. Only a
 * normal end also reports the index and value through onProgressUpdate, and the listener is
 * checked for null first.
 */
package app.ruler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ProgressEndListener extends AnimatorListenerAdapter {
    final RulerView view;

    ProgressEndListener(RulerView view) {
        this.view = view;
    }
    public void onAnimationEnd(Animator animation) {
        this.view.animating = false;
        this.view.invalidate();
        if (this.view.progressListener != null) {
            this.view.progressListener.onProgressUpdate(this.view, this.view.getIndex(), this.view.getValue(), true);
        }
    }
    public void onAnimationCancel(Animator animation) {
        this.view.animating = false;
        this.view.invalidate();
    }
}
