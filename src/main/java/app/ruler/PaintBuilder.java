/*
 * Pairs data lists with color arrays under shared integer keys. It then builds one shader paint
 * per color array and posts a task through runWhenReady that gives the data and paints to the
 * chart.
 */
package app.ruler;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaintBuilder {
    Map<Integer, List> dataMap;
    private Map<Integer, int[]> colorMap;
    private int nextKey;

    public PaintBuilder() {
        this.dataMap = new HashMap<>();
        this.colorMap = new HashMap<>();
    }

    /**
     * @param data 数据
     * @param colorId 色值
     * @return PaintBuilder
     */
    public PaintBuilder addDataWithColors(List data, int... colorId) {
        if (data == null || data.isEmpty() || colorId == null || colorId.length <= 0) {
            throw new IllegalArgumentException("无效参数data或color");
        }
        // Keys start at 0 and rise by one per call, so they line up with the loop index used in
        // applyTo.
        int key = nextKey;
        this.dataMap.put(Integer.valueOf(key), data);
        this.colorMap.put(Integer.valueOf(key), colorId);
        this.nextKey++;
        return this;
    }

    public void applyTo(ChartView p, boolean animate) {
        List paintList = new ArrayList();
        //绘制渐变色
        for (int i = 0; i < this.colorMap.size(); i++) {
            Paint paint = p.createPaint();
            // Every paint's solid color comes from the first color under key 0, while its shader
            // is built from that key's own colors.
            paint.setColor(this.colorMap.get(0)[0]);
            paint.setShader(p.createShader(this.colorMap.get(i)));
            paintList.add(i, paint);
        }
        p.runWhenReady(new StartDrawTask(this, p, paintList, animate));
    }
}
