/*
 * Copies each animated float into the unit's package-visible factor field, carrying out the 0-to-1
 * run started by RulerUnit.animateFactor.
 */
package app.ruler;

import android.animation.ValueAnimator;

class UnitAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
   final RulerUnit unit;

   UnitAnimatorListener(RulerUnit unit) {
      this.unit = unit;
   }

   public void onAnimationUpdate(ValueAnimator animation) {
      this.unit.factor = (Float) animation.getAnimatedValue();
   }
}
