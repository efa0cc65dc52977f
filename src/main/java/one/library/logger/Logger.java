package one.library.logger;

/**
 * 日志打印工具类
 *
 */
public final class Logger {

    /**
     * Null until init or reset is called. While it is null, every logging call is silently
     * dropped.
     */
    private static ILogger sLogger;

    /**
     * Static-only facade; it is never instantiated.
     */
    private Logger() {
    }

    /**
     * 初始化设置日志打印器
     *
     * @param logger 自定义日志打印器
     */
    public static void init(ILogger logger) {
        // init ignores null, so it can set a logger but never clear one.
        if (logger != null) sLogger = logger;
    }

    /**
     * 重置日志打印器
     *
     * @param logger 自定义日志打印器
     */
    public static void reset(ILogger logger) {
        // reset accepts null, which turns all logging off.
        sLogger = logger;
    }

    /**
     * 按照详细（verbose）级别打印日志
     *
     * @param format 格式化
     * @param args   参数
     */
    public static void verbose(String format, Object... args) {
        // Every overload follows this pattern: it forwards its arguments unchanged, and only when
        // a logger is set.
        if (sLogger != null)
            sLogger.verbose(format, args);
    }

    /**
     * 按照详细（verbose）级别打印日志
     *
     * @param tag    Tag
     * @param format 格式化
     * @param args   参数
     */
    public static void verbose(String tag, String format, Object... args) {
        if (sLogger != null)
            sLogger.verbose(tag, format, args);
    }

    /**
     * 按照详细（verbose）级别打印日志
     *
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void verbose(Throwable t, String format, Object... args) {
        if (sLogger != null)
            sLogger.verbose(t, format, args);
    }

    /**
     * 按照详细（verbose）级别打印日志
     *
     * @param tag    Tag
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void verbose(String tag, Throwable t, String format,
                               Object... args) {
        if (sLogger != null)
            sLogger.verbose(tag, t, format, args);
    }

    /**
     * 按照调试（debug）级别打印日志
     *
     * @param format 格式化
     * @param args   参数
     */

    public static void debug(String format, Object... args) {
        if (sLogger != null)
            sLogger.debug(format, args);
    }

    /**
     * 按照调试（debug）级别打印日志
     *
     * @param tag    Tag
     * @param format 格式化
     * @param args   参数
     */
    public static void debug(String tag, String format, Object... args) {
        if (sLogger != null)
            sLogger.debug(tag, format, args);
    }

    /**
     * 按照调试（debug）级别打印日志
     *
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void debug(Throwable t, String format, Object... args) {
        if (sLogger != null)
            sLogger.debug(t, format, args);
    }

    /**
     * 按照调试（debug）级别打印日志
     *
     * @param tag    Tag
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void debug(String tag, Throwable t, String format,
                             Object... args) {
        if (sLogger != null)
            sLogger.debug(tag, t, format, args);
    }

    /**
     * 按照信息（info）级别打印日志
     *
     * @param format 格式化
     * @param args   参数
     */
    public static void info(String format, Object... args) {
        if (sLogger != null)
            sLogger.info(format, args);
    }

    /**
     * 按照信息（info）级别打印日志
     *
     * @param tag    Tag
     * @param format 格式化
     * @param args   参数
     */
    public static void info(String tag, String format, Object... args) {
        if (sLogger != null)
            sLogger.info(tag, format, args);
    }

    /**
     * 按照信息（info）级别打印日志
     *
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void info(Throwable t, String format, Object... args) {
        if (sLogger != null)
            sLogger.info(t, format, args);
    }

    /**
     * 按照信息（info）级别打印日志
     *
     * @param tag    Tag
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void info(String tag, Throwable t, String format,
                            Object... args) {
        if (sLogger != null)
            sLogger.info(tag, t, format, args);
    }

    /**
     * 按照警告（warn）级别打印日志
     *
     * @param format 格式化
     * @param args   参数
     */

    public static void warn(String format, Object... args) {
        if (sLogger != null)
            sLogger.warn(format, args);
    }

    /**
     * 按照警告（warn）级别打印日志
     *
     * @param tag    Tag
     * @param format 格式化
     * @param args   参数
     */
    public static void warn(String tag, String format, Object... args) {
        if (sLogger != null)
            sLogger.warn(tag, format, args);
    }

    /**
     * 按照警告（warn）级别打印日志
     *
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void warn(Throwable t, String format, Object... args) {
        if (sLogger != null)
            sLogger.warn(t, format, args);
    }

    /**
     * 按照警告（warn）级别打印日志
     *
     * @param tag    Tag
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void warn(String tag, Throwable t, String format,
                            Object... args) {
        if (sLogger != null)
            sLogger.warn(tag, t, format, args);
    }

    /**
     * 按照错误（error）级别打印日志
     *
     * @param format 格式化
     * @param args   参数
     */
    public static void error(String format, Object... args) {
        if (sLogger != null)
            sLogger.error(format, args);
    }

    /**
     * 按照错误（error）级别打印日志
     *
     * @param tag    Tag
     * @param format 格式化
     * @param args   参数
     */
    public static void error(String tag, String format, Object... args) {
        if (sLogger != null)
            sLogger.error(tag, format, args);
    }

    /**
     * 按照错误（error）级别打印日志
     *
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void error(Throwable t, String format, Object... args) {
        if (sLogger != null)
            sLogger.error(t, format, args);
    }

    /**
     * 按照错误（error）级别打印日志
     *
     * @param tag    Tag
     * @param t      Throwable
     * @param format 格式化
     * @param args   参数
     */
    public static void error(String tag, Throwable t, String format,
                             Object... args) {
        if (sLogger != null)
            sLogger.error(tag, t, format, args);
    }
}
