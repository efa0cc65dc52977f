/*
 * Common view of a toolbar, implemented over both the AppCompat and the platform Toolbar. Callers
 * read children, icons and navigation descriptions the same way for either.
 */
package app.ruler;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

interface ToolbarWrapper {
   View getChildView(int index);

   CharSequence getNavigationDescription();

   void setNavigationDescription(CharSequence contentDescription);

   void findViewsWithText(ArrayList outViews, CharSequence text, int flags);

   Drawable getNavigationIcon();

   Drawable getOverflowIcon();

   int getChildCount();

   Object getWrappedToolbar();
}
