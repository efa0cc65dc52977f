/*
 * Runs background work on a ThreadPoolExecutor and posts main-thread work through a lazily created
 * Handler on the main Looper. Worker threads come from a factory that makes them non-daemon,
 * normal priority and numbered. The no-argument and sizing constructors share one static work
 * queue across instances, while the third constructor uses the caller's executor as given.
 */
package one.library.framework.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * default task thread executor
 */

public class DefaultTaskExecutor extends TaskExecutor {

    private final Object mLock = new Object();
    private volatile Handler mMainHandler;

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 6;
    private static final int KEEP_ALIVE_TIME = 120;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Unbounded and static: every instance built by the first two constructors enqueues into this
     * same queue, and because offers to it never fail the pool does not grow past its core size.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>();
    /**
     * Initialized before any constructor body runs, so the constructors can hand it to the pool.
     */
    public ThreadFactory mThreadFactory = new ThreadFactory() {
        private static final String THREAD_NAME_STEM = "task_worker_%d";
        private final AtomicInteger mThreadId = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            // getAndIncrement numbers threads from zero per factory: task_worker_0, task_worker_1,
            // and so on.
            t.setName(String.format(THREAD_NAME_STEM, mThreadId.getAndIncrement()));
            return t;
        }
    };

    private ThreadPoolExecutor mWorkExecutor;

    public DefaultTaskExecutor() {
        mWorkExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TIME_UNIT, WORK_QUEUE, mThreadFactory);
    }

    public DefaultTaskExecutor(final int corePoolSize, final int maximumPoolSize,
                               final int keepAliveTime, final TimeUnit unit) {
        mWorkExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                unit, WORK_QUEUE, mThreadFactory);
    }

    public DefaultTaskExecutor(final ThreadPoolExecutor executor) {
        mWorkExecutor = executor;
    }

    @Override
    public void executeOnWorkThread(final Runnable runnable) {
        mWorkExecutor.execute(runnable);
    }

    @Override
    public void postToMainThread(final Runnable runnable) {
        // Double-checked creation on the volatile field; the Handler is bound to the main Looper
        // whichever thread first calls this.
        if (mMainHandler == null) {
            synchronized (mLock) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mMainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
