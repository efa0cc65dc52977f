/*
 * Runnable that passes a data map to the chart's applyData with one new paint and false as the
 * last argument.
 */
package app.ruler;

import android.graphics.Paint;

import java.util.Arrays;
import java.util.Map;

class RestorePaintsTask implements Runnable {
    final Map dataMap;
    final ChartView owner;

    RestorePaintsTask(ChartView owner, Map dataMap) {
        this.owner = owner;
        this.dataMap = dataMap;
    }

    public void run() {
        this.owner.applyData(this.dataMap, Arrays.asList(new Paint[]{this.owner.createPaint()}), false);
    }
}
