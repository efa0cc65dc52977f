/*
 * Forwards each animation frame's float, a corner radius in pixels, to
 * CollapsingFrameLayout.applyExpansion, which does all the resizing.
 */
package app.ruler;

import android.animation.ValueAnimator;

class LayoutAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final CollapsingFrameLayout layout;

    LayoutAnimatorListener(CollapsingFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator is built with ofFloat, so the animated value is a Float and this cast
        // holds.
        float value = (float) animation.getAnimatedValue();
        layout.applyExpansion(value);
    }
}
