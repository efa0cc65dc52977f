/*
 * Runnable that asks the ruler view for a new layout pass.
 */
package app.ruler;

class RequestLayoutTask implements Runnable {
    final RulerView view;
    RequestLayoutTask(RulerView view) {
        this.view = view;
    }
    public void run() {
        this.view.requestLayout();
    }
}
