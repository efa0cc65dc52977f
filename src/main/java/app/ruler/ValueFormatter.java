package app.ruler;

/**
 * 刻度格式化器
 */
public interface ValueFormatter {

    /**
     * 格式化刻度
     * @param factor 比率值
     * @return 返回比对应比率值
     */
    String format(float factor);
}
