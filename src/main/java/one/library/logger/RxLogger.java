/*
 * Every ILogger method funnels into log, which applies the args, appends any stack trace, picks
 * the tag, optionally prints to logcat and hands the line to a FileLoggingTree. The tree stamps
 * each line with the time, queues the write on one background thread, rotates the file by size and
 * can zip the log folder. The tree built last is registered in a static field, and getArchive zips
 * that tree's folder.
 */
package one.library.logger;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Single;
import one.library.framework.utils.ZipUtils;

/**
 * The app's {@link ILogger}: every line goes to a log file (see {@link FileLoggingTree}); a
 * developer version also prints to logcat.
 */
public class RxLogger implements ILogger {
    private final boolean mDeveloperVersion;
    private final String mDefaultTag;
    private final FileLoggingTree mFileTree;

    private RxLogger(RxLoggerBuilder builder) {
        mDeveloperVersion = builder.mDeveloperVersion;
        // The log name doubles as the tag for calls that give none.
        mDefaultTag = builder.mLogName;
        String fileName = builder.mLogName;
        // A secondary process ("pkg:remote") writes its own file, so processes never share one.
        String processName = builder.mProcessName;
        // For example, process "com.app:remote" with the default name writes "Logger_remote.log".
        // A null name or one without a colon keeps "Logger.log".
        if (processName != null && processName.contains(":")) {
            fileName += "_" + processName.substring(processName.indexOf(':') + 1);
        }
        // Files live in the "logs" folder under the app's private files dir. The folder is created
        // on the first write, not here.
        File dir = new File(builder.mApplication.getFilesDir(), FileLoggingTree.LOG_DIR_NAME);
        mFileTree = new FileLoggingTree(dir, fileName + ".log");
        // Each build replaces the registered tree, so getArchive always zips the folder of the
        // most recently built logger.
        FileLoggingTree.sCurrent = mFileTree;
    }

    public static class RxLoggerBuilder {
        private Application mApplication;
        private boolean mDeveloperVersion;
        private String mProcessName;
        /**
         * Used when setLogName is never called or is given null or an empty name.
         */
        private String mLogName = "Logger";

        public RxLoggerBuilder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public RxLoggerBuilder setDeveloperVersion(boolean developerVersion) {
            mDeveloperVersion = developerVersion;
            return this;
        }

        public RxLoggerBuilder setProcessName(String processName) {
            mProcessName = processName;
            return this;
        }

        public RxLoggerBuilder setLogName(String logName) {
            if (!TextUtils.isEmpty(logName)) {
                mLogName = logName;
            }
            return this;
        }

        public RxLogger build() {
            // Application is the only required setting, since the constructor needs its files dir.
            if (mApplication == null) {
                throw new IllegalStateException("RxLogger needs an Application");
            }
            return new RxLogger(this);
        }
    }

    /**
     * Example: format "id=%d" with args [7] gives "id=7", and a null format gives "". With no args
     * the format is not applied, so "100%" is logged unchanged. Locale.US keeps digits and
     * separators the same on every device.
     */
    private void log(int priority, String tag, Throwable t, String format, Object... args) {
        String message = format == null ? "" : format;
        if (args != null && args.length > 0) {
            try {
                message = String.format(Locale.US, message, args);
            } catch (RuntimeException ignored) {
                // A format that does not fit its args is logged as it is.
            }
        }
        if (t != null) {
            // The stack trace follows on new lines, so one call with a Throwable writes one
            // multi-line entry.
            message = message + '\n' + Log.getStackTraceString(t);
        }
        // A null or empty tag falls back to the log name, for example "Logger".
        String realTag = TextUtils.isEmpty(tag) ? mDefaultTag : tag;
        if (mDeveloperVersion) {
            Log.println(priority, realTag, message);
        }
        // The file receives every line whatever mDeveloperVersion is. This call only queues the
        // line and returns.
        mFileTree.log(priority, realTag, message);
    }

    @Override
    public void verbose(String format, Object... args) {
        log(Log.VERBOSE, null, null, format, args);
    }

    @Override
    public void verbose(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, null, format, args);
    }

    @Override
    public void verbose(Throwable t, String format, Object... args) {
        log(Log.VERBOSE, null, t, format, args);
    }

    @Override
    public void verbose(String tag, Throwable t, String format, Object... args) {
        log(Log.VERBOSE, tag, t, format, args);
    }

    @Override
    public void debug(String format, Object... args) {
        log(Log.DEBUG, null, null, format, args);
    }

    @Override
    public void debug(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, null, format, args);
    }

    @Override
    public void debug(Throwable t, String format, Object... args) {
        log(Log.DEBUG, null, t, format, args);
    }

    @Override
    public void debug(String tag, Throwable t, String format, Object... args) {
        log(Log.DEBUG, tag, t, format, args);
    }

    @Override
    public void info(String format, Object... args) {
        log(Log.INFO, null, null, format, args);
    }

    @Override
    public void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, null, format, args);
    }

    @Override
    public void info(Throwable t, String format, Object... args) {
        log(Log.INFO, null, t, format, args);
    }

    @Override
    public void info(String tag, Throwable t, String format, Object... args) {
        log(Log.INFO, tag, t, format, args);
    }

    @Override
    public void warn(String format, Object... args) {
        log(Log.WARN, null, null, format, args);
    }

    @Override
    public void warn(String tag, String format, Object... args) {
        log(Log.WARN, tag, null, format, args);
    }

    @Override
    public void warn(Throwable t, String format, Object... args) {
        log(Log.WARN, null, t, format, args);
    }

    @Override
    public void warn(String tag, Throwable t, String format, Object... args) {
        log(Log.WARN, tag, t, format, args);
    }

    @Override
    public void error(String format, Object... args) {
        log(Log.ERROR, null, null, format, args);
    }

    @Override
    public void error(String tag, String format, Object... args) {
        log(Log.ERROR, tag, null, format, args);
    }

    @Override
    public void error(Throwable t, String format, Object... args) {
        log(Log.ERROR, null, t, format, args);
    }

    @Override
    public void error(String tag, Throwable t, String format, Object... args) {
        log(Log.ERROR, tag, t, format, args);
    }

    /**
     * Appends log lines to a file on one background thread. When the file passes 1 MB it becomes
     * "&lt;name&gt;.1" (replacing the older one) and a new file starts, so at most about 2 MB are
     * kept.
     */
    public static class FileLoggingTree {
        static final String LOG_DIR_NAME = "logs";
        private static final long MAX_FILE_SIZE = 1024 * 1024;
        /**
         * Indexed by the android.util.Log priority value, VERBOSE 2 through ASSERT 7. So Log.WARN
         * (5) gives "W"; indexes 0 and 1 are blank.
         */
        private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};
        /**
         * Volatile, so getArchive running on another thread sees the tree set by the most recent
         * constructor.
         */
        static volatile FileLoggingTree sCurrent;

        private final File mDir;
        private final File mFile;
        private final ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "RxLogger-file");
            // Logging never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        });
        /**
         * SimpleDateFormat is not thread-safe, so log locks it while formatting. The time is taken
         * on the caller's thread, so a line carries when it was logged, not when it reached disk.
         */
        private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

        FileLoggingTree(File dir, String fileName) {
            mDir = dir;
            mFile = new File(dir, fileName);
        }

        void log(int priority, String tag, String message) {
            String time;
            synchronized (mTimeFormat) {
                time = mTimeFormat.format(new Date());
            }
            // The priority is clamped into the table: 9 gives index 7, "A", and -1 gives index 0,
            // "". A resulting line looks like "<time> I/Logger: started".
            final String line = time + ' '
                    + LEVELS[Math.max(0, Math.min(priority, LEVELS.length - 1))] + '/' + tag + ": " + message + '\n';
            // One writer thread runs the writes in submission order, so lines queued from one
            // thread stay in order and callers never wait on disk.
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    write(line);
                }
            });
        }

        private void write(String line) {
            // If the folder cannot be created, the line is dropped without an error.
            if (!mDir.exists() && !mDir.mkdirs()) {
                return;
            }
            // Checked before each write, so a file can grow past 1 MB by one line. At 1,048,577
            // bytes the next write rotates first; at exactly 1,048,576 it does not.
            if (mFile.length() > MAX_FILE_SIZE) {
                File old = new File(mDir, mFile.getName() + ".1");
                // The older backup is deleted first so the rename has no existing target to
                // collide with.
                old.delete();
                mFile.renameTo(old);
            }
            OutputStream out = null;
            try {
                // The file is opened in append mode and closed after each line, so no stream stays
                // open between writes.
                out = new FileOutputStream(mFile, true);
                out.write(line.getBytes(Charset.forName("UTF-8")));
            } catch (IOException ignored) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /**
         * Zips the log folder (after the lines queued so far are written) and emits the zip file;
         * fails with FileNotFoundException when no logger is set up or no log was written yet.
         */
        public static Single<File> getArchive() {
            // Nothing runs until subscription. The work runs on the subscriber's scheduler, and
            // waiting for the writer blocks that thread.
            return Single.fromCallable(() -> {
                FileLoggingTree tree = sCurrent;
                if (tree == null) {
                    throw new FileNotFoundException("no log file");
                }
                // Waits for an empty task queued behind all pending writes, so every line logged
                // before this point is on disk before zipping.
                tree.mWriter.submit(() -> { }).get();
                File[] logs = tree.mDir.listFiles();
                // The listing includes the rotated ".1" file. An empty or unreadable folder fails
                // with the current file's path.
                if (logs == null || logs.length == 0) {
                    throw new FileNotFoundException(tree.mFile.getAbsolutePath());
                }
                // The zip is written beside the logs folder rather than inside it, so it is not
                // zipped into later archives.
                File zip = new File(tree.mDir.getParentFile(), LOG_DIR_NAME + ".zip");
                ZipUtils.zipFolder(tree.mDir.getAbsolutePath(), zip.getAbsolutePath());
                return zip;
            });
        }
    }
}
