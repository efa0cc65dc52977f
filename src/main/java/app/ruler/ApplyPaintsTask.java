/*
 * Runnable that passes a data map to the chart's applyData with a single newly created paint and
 * true as the last argument.
 */
package app.ruler;

import android.graphics.Paint;

import java.util.Arrays;
import java.util.Map;

class ApplyPaintsTask implements Runnable {
    final ChartView owner;
    final Map dataMap;

    ApplyPaintsTask(ChartView owner, Map dataMap) {
        this.owner = owner;
        this.dataMap = dataMap;
    }

    public void run() {
        this.owner.applyData(this.dataMap, Arrays.asList(new Paint[]{this.owner.createPaint()}), true);
    }
}
