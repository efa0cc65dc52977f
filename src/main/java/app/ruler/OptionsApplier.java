package app.ruler;

/**
 * Receives a RulerOptions bundle when RulerOptions.apply() is called.
 */
public interface OptionsApplier {
    /**
     * Called with the bundle being applied.
     */
    void apply(RulerOptions options);
}
