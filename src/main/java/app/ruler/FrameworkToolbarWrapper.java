/*
 * Adapts the platform android.widget.Toolbar to ToolbarWrapper, forwarding each call to the held
 * toolbar so callers can treat it just like the AppCompat variant.
 */
package app.ruler;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Toolbar;

import java.util.ArrayList;

class FrameworkToolbarWrapper implements ToolbarWrapper {
   private final Toolbar toolbar;

   FrameworkToolbarWrapper(Toolbar toolbar) {
      this.toolbar = toolbar;
   }

   @Override
   public View getChildView(int index) {
      return this.toolbar.getChildAt(index);
   }

   @Override
   public CharSequence getNavigationDescription() {
      return this.toolbar.getNavigationContentDescription();
   }

   @Override
   public void setNavigationDescription(CharSequence contentDescription) {
      this.toolbar.setNavigationContentDescription(contentDescription);
   }

   @Override
   public void findViewsWithText(ArrayList outViews, CharSequence text, int flags) {
      this.toolbar.findViewsWithText(outViews, text, flags);
   }

   @Override
   public Drawable getNavigationIcon() {
      return this.toolbar.getNavigationIcon();
   }

   @Override
   public Drawable getOverflowIcon() {
      // The platform toolbar has no overflow-icon getter before API 23, so older devices get null
      // and callers must cope with a missing overflow icon.
      return Build.VERSION.SDK_INT >= 23 ? this.toolbar.getOverflowIcon() : null;
   }

   @Override
   public int getChildCount() {
      return this.toolbar.getChildCount();
   }

   @Override
   public Object getWrappedToolbar() {
      // Returns the platform Toolbar, typed as Object just as the AppCompat wrapper returns its
      // own toolbar.
      return this.toolbar;
   }
}
