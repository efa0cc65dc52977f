/*
 * Callbacks from SeekArc: start and stop around each touch gesture, plus every progress set, with
 * fromUser true only for touches.
 */
package app.ruler;

public interface SeekArcListener {

    void onStartTrackingTouch(SeekArc seekArc);

    void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

    void onStopTrackingTouch(SeekArc seekArc);

}
