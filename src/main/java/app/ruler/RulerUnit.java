/*
 * One value on the ruler, with an optional label, a screen position and a factor that is normally
 * 1. When setFactor drops the factor to 0 or below, animateFactor runs the unit's own
 * ValueAnimator. UnitAnimatorListener then writes the animated 0-to-1 value back into factor, and
 * resetFactor cancels that run and restores 1. Units order and compare by value.
 */
package app.ruler;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.PointF;

public class RulerUnit implements Cloneable, Comparable {
   /**
    * Shared by all units, so changing it affects every animation started afterwards.
    */
   static long animationDuration = 800L;
   private PointF position;
   private float value;
   float factor;
   private ValueAnimator animator;
   private String label;

   public RulerUnit(float value) {
      this.animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
      this.factor = 1.0F;
      this.value = value;
   }

   public RulerUnit(float value, String label) {
      this.animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
      this.factor = 1.0F;
      this.value = value;
      this.label = label;
   }

   public float getValue() {
      return this.value;
   }

   public int compareValue(RulerUnit other) {
      return this.value == other.value ? 0 : (this.value > other.value ? 1 : -1);
   }

   void setFactor(float factor) {
      this.factor = factor;
   }

   void animateFactor(TimeInterpolator interpolator) {
      // Starts only when the factor is not positive and no animation is running; a factor of 1
      // leaves everything untouched.
      if (!(this.factor > 0.0F) && !this.animator.isRunning()) {
         // The cast truncates, so any value strictly between -1 and 1, such as 0.7, snaps the
         // factor to 1 without animating.
         if (Math.abs((int) this.value) < 0.1) {
            this.factor = 1.0F;
         } else {
            this.animator.setFloatValues(new float[]{0.0F, 1.0F});
            this.animator.setDuration(animationDuration);
            this.animator.setInterpolator(interpolator);
            this.animator.addUpdateListener(new UnitAnimatorListener(this));
            this.animator.start();
         }
      }
   }

   void setPosition(PointF position) {
      this.position = position;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   PointF getPosition() {
      return this.position;
   }

   float getFactor() {
      return this.factor;
   }

   protected Object clone() {
      // super.clone is shallow, so the copy shares the animator and the position object with the
      // original.
      return this.copy();
   }

   public int compareTo(Object another) {
      RulerUnit other = (RulerUnit) another;
      return this.compareValue(other);
   }

   String getLabel() {
      return this.label;
   }

   void resetFactor() {
      if (this.animator.isRunning()) {
         this.animator.cancel();
      }

      this.factor = 1.0F;
   }

   public boolean equals(Object o) {
      if (!(o instanceof RulerUnit)) {
         return false;
      } else {
         RulerUnit other = (RulerUnit) o;
         // Labels match when both are null or when they are equal by equals; values must be
         // exactly equal floats.
         return this.value == other.value && (this.label == other.label || this.label != null && this.label.equals(other.label));
      }
   }

   protected RulerUnit copy() {
      RulerUnit clone = null;

      try {
         clone = (RulerUnit) super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
      }

      return clone;
   }

   public String toString() {
      return "Unit{xy=" + this.position + '}';
   }
}
