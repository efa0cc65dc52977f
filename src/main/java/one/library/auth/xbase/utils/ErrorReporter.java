/*
 * Receives ReportException instances for an implementer-defined error reporting channel.
 */
package one.library.auth.xbase.utils;

import one.library.auth.xbase.model.ReportException;

/**
 * 类功能描述: 错误上报接口
 *
 */
public interface ErrorReporter {

    void report(ReportException reportException);
}
