/*
 * Runnable that calls the chart's refresh method.
 */
package app.ruler;

class RefreshTask implements Runnable {
    final ChartView owner;

    RefreshTask(ChartView owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.refresh();
    }
}
