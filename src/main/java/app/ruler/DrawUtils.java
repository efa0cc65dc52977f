/*
 * Static drawing helpers for text metrics, rounding, color reads, zoom-level checks, edge-glow
 * tinting, image checks and dp conversion. Where older releases lack a public call, the gradient
 * and edge helpers read private framework fields by reflection and fall back quietly when they
 * fail.
 */
package app.ruler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EdgeEffect;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class DrawUtils {

   static float toSpPixels(float value, Context context) {
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
   }

   static float getTextHeight(Paint paint) {
      return -paint.ascent() - paint.descent();
   }

   static float getCenteredBaseline(RectF area, Paint paint) {
      return area.top + area.height() / 2.0F - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2.0F;
   }

   static int roundToMultipleOfFive(float i) {
      boolean negative = i < 0.0F;
      // Rounds the magnitude up to a multiple of five and keeps the sign, but a remainder under
      // about 0.1 drops down. For example, 7.2 gives (int)12.1 = 12, then 12/5*5 = 10; 0.05 gives
      // 0; -7.2 gives -10.
      return (negative ? -1 : 1) * ((int) (4.9F + (negative ? -i : i)) / 5 * 5);
   }

   static int getGreen(int color) {
      // Keeps bits 8 to 15 of the packed color, the green channel, shifted down to the range 0 to
      // 255.
      return (color & 65280) >> 8;
   }

   static int getGradientStartColor(LinearGradient gradient) {
      try {
         // Reads the first entry of the private color array. A missing field, a null array or an
         // empty one throws, which falls through to the single-field lookup below and then to
         // black.
         Field colorField = LinearGradient.class.getDeclaredField("mColors");
         colorField.setAccessible(true);
         return ((int[]) ((int[]) colorField.get(gradient)))[0];
      } catch (Exception e) {
         e.printStackTrace();

         try {
            Field colorField = LinearGradient.class.getDeclaredField("mColor0");
            colorField.setAccessible(true);
            return (Integer) colorField.get(gradient);
         } catch (Exception e1) {
            e1.printStackTrace();
            return Color.BLACK;
         }
      }
   }

   static void checkZoomLevels(float min, float med, float max) {
      if (min >= med) {
         throw new IllegalArgumentException(
                 "Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
      } else if (med >= max) {
         throw new IllegalArgumentException(
                 "Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
      }
   }

   static void setEdgeColor(EdgeEffect edge, int color) {
      if (Build.VERSION.SDK_INT >= 21) {
         edge.setColor(color);
      } else {
         // Below API 21 the edge and glow drawables are tinted by reflection. Any failure is
         // swallowed, so the effect may keep its old color, or only the edge may be tinted if the
         // glow lookup fails.
         try {
            Field drawableEdge = EdgeEffect.class.getDeclaredField("mEdge");
            drawableEdge.setAccessible(true);
            Drawable edgeDrawable = (Drawable) drawableEdge.get(edge);
            edgeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            edgeDrawable.setCallback(null);
            Field glowDrawable = EdgeEffect.class.getDeclaredField("mGlow");
            glowDrawable.setAccessible(true);
            ((Drawable) glowDrawable.get(edge)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((Drawable) glowDrawable.get(edge)).setCallback(null);
         } catch (Exception e) {
         }
      }
   }

   static boolean isSupportedScaleType(ImageView.ScaleType scaleType) {
      if (scaleType == null) {
         return false;
      } else {
         switch (scaleType) {
            case MATRIX:
               // MATRIX throws rather than returning false, so callers must handle an exception
               // for it, while null simply yields false.
               throw new IllegalStateException(
                       "Matrix scale type is not supported");
            default:
               return true;
         }
      }
   }

   static boolean hasDrawable(ImageView imageView) {
      return imageView.getDrawable() != null;
   }

   static int dpToPixels(float dp) {
      DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
      // Uses the system display metrics, not a view's context. Adding 0.5 before truncating rounds
      // positive results to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5, which
      // truncates to 26.
      return (int) (dp * displayMetrics.density + 0.5F);
   }
}
