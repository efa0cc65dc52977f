/*
 * Runnable that clears the ruler's settled flag before calling startSettling.
 */
package app.ruler;

class ResetTask implements Runnable {
    final RulerView view;
    ResetTask(RulerView view) {
        this.view = view;
    }
    public void run() {
        this.view.settled = false;
        this.view.startSettling();
    }
}
