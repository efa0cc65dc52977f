/*
 * Runnable posted by PaintBuilder.applyTo that passes the builder's data map, the prepared paints
 * and the animate flag to applyData. The map is read when the task runs, not when it is posted.
 */
package app.ruler;

import java.util.List;

class StartDrawTask implements Runnable {
    final ChartView owner;
    final List paints;
    final boolean animate;
    final PaintBuilder builder;

    StartDrawTask(PaintBuilder builder, ChartView owner, List paints, boolean animate) {
        this.builder = builder;
        this.owner = owner;
        this.paints = paints;
        this.animate = animate;
    }

    public void run() {
        this.owner.applyData(this.builder.dataMap, this.paints, this.animate);
    }
}
