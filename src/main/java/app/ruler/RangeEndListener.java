/*
 * When an animation ends, applies the chart's current animation factor to every RulerUnit from
 * start to end inclusive, so the list must hold at least end plus one items.
 */
package app.ruler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.List;

class RangeEndListener extends AnimatorListenerAdapter {
    final int end;
    final List items;
    final ChartView owner;
    final int start;

    RangeEndListener(ChartView owner, int start, int end, List items) {
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.items = items;
    }

    public void onAnimationEnd(Animator animation) {
        for (int i = this.start; i <= this.end; i++) {
            ((RulerUnit) this.items.get(i)).animateFactor(this.owner.animationFactor);
        }
    }
}
