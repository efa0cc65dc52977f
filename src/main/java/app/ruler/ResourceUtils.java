/*
 * Static helpers for scaling a color's alpha, converting dp and sp values to pixels, and resolving
 * a theme attribute looked up by name at run time.
 */
package app.ruler;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ResourceUtils {

   static int applyAlpha(int color, float alphaFactor) {
      // The unsigned shift gives an alpha of 0 to 255, and the factor is clamped to 0..1. So alpha
      // 200 with factor 0.5 gives 100, while factor 2 keeps 200.
      int alpha = (int) ((color >>> 24) * Math.min(1.0F, Math.max(0.0F, alphaFactor)));
      return alpha << 24 | color & 16777215;
   }

   static int dpToPx(Context context, int value) {
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) value, context.getResources().getDisplayMetrics());
   }

   static int resolveThemeAttr(Context context, String name) {
      // Stays -1 when the theme is null or no attribute has that name in the app package.
      int colorAttribute = -1;
      Resources.Theme theme = context.getTheme();
      if (theme != null) {
         TypedValue typedValue = new TypedValue();
         int resId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
         if (resId != 0) {
            theme.resolveAttribute(resId, typedValue, true);
            colorAttribute = typedValue.data;
         }
      }
      return colorAttribute;
   }

   static int spToPx(Context context, int value) {
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) value, context.getResources().getDisplayMetrics());
   }
}
