/*
 * Runnable that increments the chart's animation counter and then starts animateRange for a stored
 * start and end index.
 */
package app.ruler;

class IndexedTask implements Runnable {
    final int end;
    final ChartView owner;
    final int start;

    IndexedTask(ChartView owner, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }

    public void run() {
        this.owner.animationCount++;
        this.owner.animateRange(this.start, this.end);
    }
}
