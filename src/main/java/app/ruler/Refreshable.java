package app.ruler;

/**
 * Told by the ruler when its label positions have changed, so the labels can be laid out again.
 */
public interface Refreshable {
    /**
     * Called after label positions change, including after each size change.
     */
    void refreshLabels();
}
