/*
 * Supplies a view's outline from CollapsingFrameLayout's outlinePath, which dispatchDraw rebuilds
 * on every draw. The shadow therefore follows the most recently drawn round rect, whatever view is
 * passed in.
 */
package app.ruler;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
class ConvexPathOutlineProvider extends ViewOutlineProvider {
    final CollapsingFrameLayout layout;

    ConvexPathOutlineProvider(CollapsingFrameLayout collapsingFrameLayout) {
        this.layout = collapsingFrameLayout;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setConvexPath(layout.outlinePath);
    }
}
