/*
 * Three callbacks that each receive a RulerView, an index and a float value, and two of them also
 * take a boolean flag.
 */
package app.ruler;

/**
 * 滚轮进度监听器
 */
public interface ProgressListener {

    void onProgressChanged(RulerView rulerView, int i, float f);

    /**
     * 绘制完成时回调
     */
    void onProgressEnd(RulerView rulerView, int i, float f, boolean v);

    /**
     * 绘制过程中回调
     */
    void onProgressUpdate(RulerView rulerView, int i, float f, boolean v);
}
