/*
 * Adapts an AndroidX AppCompat Toolbar to the ToolbarWrapper interface. Callers can then read
 * children, navigation and overflow icons, and navigation descriptions without knowing which
 * toolbar class they hold. Every method forwards straight to the held toolbar.
 */
package app.ruler;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

class AppCompatToolbarWrapper implements ToolbarWrapper {
   private final Toolbar toolbar;

   AppCompatToolbarWrapper(Toolbar toolbar) {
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
      return this.toolbar.getOverflowIcon();
   }

   @Override
   public int getChildCount() {
      return this.toolbar.getChildCount();
   }

   @Override
   public Object getWrappedToolbar() {
      // Returns the AppCompat Toolbar itself, typed as Object so the interface does not depend on
      // either toolbar class.
      return this.toolbar;
   }
}
