/*
 * Collects highlight items through chained calls and forwards them to a HighlightController
 * created with the builder. Views, ids looked up under a parent or an activity's content root,
 * lists and arrays are each turned into items and sent through addHighlight. That method drops any
 * item that is null or has no target view. show and hide only set the controller's showing flag,
 * while addView, removeView and clear pass straight through to the controller.
 */
package app.ruler;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

/**
 * 指引层工具
 */
public class HighlightBuilder {

    /**
     * Overlay tint given to every item that is built from a bare view or id.
     */
    protected static final int overlayColor = Color.parseColor("#dddddd");
    private HighlightController controller;

    public HighlightBuilder() {
        controller = new HighlightController();
    }

    private HighlightItem buildHighlight(View view) {
        return new HighlightItemBuilder().setTargetView(view).setColor(overlayColor).build();
    }

    public HighlightBuilder addHighlight(HighlightItem highlight) {
        if (null != highlight && null != highlight.getTargetView()) {
            controller.add(highlight);
        }
        return this;
    }

    public HighlightBuilder addActivityHighlights(Activity activity, int... ids) {
        if (null != activity) {
            // The activity's content frame is the search root, so only views inside the layout set
            // as content are matched.
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            addHighlightsById(root, ids);
        }
        return this;
    }

    public HighlightBuilder addView(View view) {
        controller.addView(view);
        return this;
    }

    public HighlightBuilder addHighlightsById(ViewGroup parent, int... ids) {
        if (null != parent && null != ids) {
            for (int id : ids) {
                // An id that is not found gives a null view, which is still wrapped and passed on,
                // since no check happens at this point.
                View view = parent.findViewById(id);
                addHighlight(buildHighlight(view));
            }
        }
        return this;
    }

    public HighlightBuilder addHighlightList(List highlights) {
        if (null != highlights && !highlights.isEmpty()) {
            Iterator iterator = highlights.iterator();
            while (iterator.hasNext()) {
                addHighlight((HighlightItem) iterator.next());
            }
        }
        return this;
    }

    public HighlightBuilder addHighlights(HighlightItem... highlights) {
        if (null != highlights && highlights.length != 0) {
            for (HighlightItem highlight : highlights) {
                addHighlight(highlight);
            }
        }
        return this;
    }

    public HighlightBuilder addViews(View... views) {
        if (null != views) {
            for (View view : views) {
                addHighlight(buildHighlight(view));
            }
        }
        return this;
    }

    public void show() {
        controller.setShowing(true);
    }

    public HighlightBuilder removeView(View view) {
        controller.removeView(view);
        return this;
    }

    public void hide() {
        controller.setShowing(false);
    }

    public void clear() {
        controller.clear();
    }
}
