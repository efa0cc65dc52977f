package app.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the highlight items and extra views of a HighlightBuilder and shows them as a layer over
 * the window of the first target: a frame in the item's color around each target view, and the
 * extra views on top. The layer is added on the first show and then only toggled.
 */
class HighlightController {
    /**
     * List order is frame drawing order.
     */
    private final List<HighlightItem> items = new ArrayList<>();
    private final List<View> views = new ArrayList<>();
    /**
     * Null until the first show that has a target; after that it is only hidden or shown.
     */
    private HighlightLayer layer;

    void add(HighlightItem item) {
        items.add(item);
        // Redraws so the new frame appears at once.
        if (layer != null) {
            layer.invalidate();
        }
    }

    void addView(View view) {
        views.add(view);
        if (layer != null) {
            // Views added before the layer exists are added to it in attachLayer().
            layer.addView(view);
        }
    }

    void removeView(View view) {
        views.remove(view);
        if (layer != null) {
            layer.removeView(view);
        }
    }

    void clear() {
        items.clear();
        views.clear();
        if (layer != null) {
            layer.removeAllViews();
            layer.invalidate();
        }
    }

    void setShowing(boolean showing) {
        // When no layer can be made, it stays null and the next show tries again.
        if (showing && layer == null) {
            attachLayer();
        }
        if (layer != null) {
            // Hidden with GONE, so the layer stays in the root view.
            layer.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    /** The layer goes into the root view of the first target; without targets it can't show. */
    private void attachLayer() {
        if (items.isEmpty() || !(items.get(0).getTargetView().getRootView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) items.get(0).getTargetView().getRootView();
        layer = new HighlightLayer(root.getContext());
        for (View view : views) {
            layer.addView(view);
        }
        // Added last, so it sits on top of the root's other children and fills it.
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class HighlightLayer extends FrameLayout {
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] layerLocation = new int[2];
        private final int[] targetLocation = new int[2];

        HighlightLayer(Context context) {
            super(context);
            // A FrameLayout skips onDraw by default; the frames are drawn there.
            setWillNotDraw(false);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(DrawUtils.dpToPixels(2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Both locations are in window coordinates, so their difference is layer-local.
            // Example: target at (120, 300), layer at (0, 80) gives (120, 220).
            getLocationInWindow(layerLocation);
            for (HighlightItem item : items) {
                View target = item.getTargetView();
                // Only the target's own visibility is checked.
                if (target.getVisibility() != View.VISIBLE) {
                    continue;
                }
                target.getLocationInWindow(targetLocation);
                float left = targetLocation[0] - layerLocation[0];
                float top = targetLocation[1] - layerLocation[1];
                framePaint.setColor(item.getColor());
                canvas.drawRect(left, top, left + target.getWidth(), top + target.getHeight(), framePaint);
            }
        }
    }
}
