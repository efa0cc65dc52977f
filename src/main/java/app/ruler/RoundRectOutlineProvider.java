/*
 * Describes an outline as a round rect anchored at the view's top-left corner, using a stored
 * width, height and radius. CollapsingFrameLayout creates it on the first size change. It updates
 * all three values in applyOutline before installing the provider, so the outline changes only
 * when those setters run and the provider is set again.
 */
package app.ruler;

import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.RequiresApi;

public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private int width;
    private int height;
    private float radius;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    RoundRectOutlineProvider(int width, int height, float radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    public int getWidth() {
        return width;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(View view, Outline outline) {
        // The rect always starts at 0,0, and its width can be smaller than the view, since
        // applyOutline passes the layout's current width.
        outline.setRoundRect(0, 0, width, height, radius);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRadius() {
        return radius;
    }
}
