/*
 * Runnable that resets the chart's data and then starts drawing again, in that order.
 */
package app.ruler;

class ResetDrawTask implements Runnable {
    final ChartView owner;

    ResetDrawTask(ChartView owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.resetData();
        this.owner.startDrawing();
    }
}
