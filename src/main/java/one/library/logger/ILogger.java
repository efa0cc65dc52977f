/*
 * Declares five levels, verbose to error, each with four overloads that combine an optional tag
 * and an optional Throwable with a format string and its args. An implementation therefore
 * supplies twenty methods. In RxLogger, an absent tag means the logger's default tag, and a
 * Throwable's stack trace is appended after the message.
 */
package one.library.logger;

/**
 * A log printer that {@link Logger} forwards every call to; format and args as
 * {@link String#format(String, Object...)}.
 */
public interface ILogger {
    /**
     * The overloads without a tag leave the choice of tag to the implementation.
     */
    void verbose(String format, Object... args);

    void verbose(String tag, String format, Object... args);

    void verbose(Throwable t, String format, Object... args);

    void verbose(String tag, Throwable t, String format, Object... args);

    void debug(String format, Object... args);

    void debug(String tag, String format, Object... args);

    void debug(Throwable t, String format, Object... args);

    void debug(String tag, Throwable t, String format, Object... args);

    void info(String format, Object... args);

    void info(String tag, String format, Object... args);

    void info(Throwable t, String format, Object... args);

    void info(String tag, Throwable t, String format, Object... args);

    void warn(String format, Object... args);

    void warn(String tag, String format, Object... args);

    void warn(Throwable t, String format, Object... args);

    void warn(String tag, Throwable t, String format, Object... args);

    void error(String format, Object... args);

    void error(String tag, String format, Object... args);

    void error(Throwable t, String format, Object... args);

    void error(String tag, Throwable t, String format, Object... args);
}
