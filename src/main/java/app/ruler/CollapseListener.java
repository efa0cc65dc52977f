/*
 * Callbacks for CollapsingFrameLayout's state; progress is reported as a fraction between 0 and 1
 * lying strictly between the two end states.
 */
package app.ruler;

public interface CollapseListener {
    void onCollapsed();

    void onProgress(float progress);

    void onExpanded();
}
