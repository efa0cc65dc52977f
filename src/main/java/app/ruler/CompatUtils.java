/*
 * Static helpers that choose between newer and older framework calls by API level, for a view's
 * drawables, background and colors.
 */
package app.ruler;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class CompatUtils {
   private CompatUtils() {
      // Throws so that even reflective construction fails, since the class only carries static
      // methods.
      throw new UnsupportedOperationException("Can not be instantiated.");
   }

   public static Drawable getDrawableCompat(View view, int drawableRes) {
      // From API 21 the drawable is resolved against the theme of the view's context.
      return Build.VERSION.SDK_INT >= 21 ?
              view.getResources().getDrawable(drawableRes, view.getContext().getTheme()) :
              view.getResources().getDrawable(drawableRes);
   }

   public static void setBackgroundCompat(View view, Drawable drawable) {
      if (Build.VERSION.SDK_INT >= 16) {
         view.setBackground(drawable);
      } else {
         view.setBackgroundDrawable(drawable);
      }
   }

   public static int getColorCompat(View view, int colorRes) {
      return Build.VERSION.SDK_INT >= 23 ?
              view.getResources().getColor(colorRes, view.getContext().getTheme()) :
              view.getResources().getColor(colorRes);
   }
}
