package one.library.framework.executor;

import java.util.concurrent.Executor;

/**
 * Task Executor Manager.
 *
 * @description 线程工具管理类：包括管理主线程+工作线程
 */

public class TaskExecutorManager extends TaskExecutor {
    private static volatile TaskExecutorManager sInstance;

    private TaskExecutor mDefaultTaskExecutor;
    private TaskExecutor mDelegate;

    /**
     * Looks up the singleton and its current delegate on every call, so setDelegate also redirects
     * executors obtained earlier.
     */
    private static final Executor sMainThreadExecutor = new Executor() {
        @Override
        public void execute(final Runnable command) {
            getInstance().postToMainThread(command);
        }
    };

    private static final Executor sWorkThreadExecutor = new Executor() {
        @Override
        public void execute(final Runnable command) {
            getInstance().executeOnWorkThread(command);
        }
    };

    /**
     * The default executor is kept so that setDelegate(null) can restore it.
     */
    private TaskExecutorManager() {
        mDefaultTaskExecutor = new DefaultTaskExecutor();
        mDelegate = mDefaultTaskExecutor;
    }

    public static TaskExecutorManager getInstance() {
        if (null != sInstance) {
            return sInstance;
        }

        // Double-checked locking. sInstance is volatile, so other threads only see a fully built
        // instance.
        synchronized (TaskExecutorManager.class) {
            if (null == sInstance) {
                sInstance = new TaskExecutorManager();
            }
        }

        return sInstance;
    }

    /**
     * Convenience operation to obtain a default instance of Executor
     * which executes runnables on main thread.
     *
     * @return an instance of Executor on Main thread.
     */
    public static Executor getMainThreadExecutor() {
        return sMainThreadExecutor;
    }

    /**
     * Convenience operation to obtain a default instance of Executor
     * which executes runnables on background thread.
     *
     * @return an instance of Executor on background thread.
     */
    public static Executor getWorkThreadExecutor() {
        return sWorkThreadExecutor;
    }

    @Override
    public void executeOnWorkThread(final Runnable runnable) {
        mDelegate.executeOnWorkThread(runnable);
    }

    @Override
    public void postToMainThread(final Runnable runnable) {
        mDelegate.postToMainThread(runnable);
    }

    /**
     * Null restores the default executor. Work already handed to the old delegate stays with it.
     */
    public void setDelegate(final TaskExecutor executor) {
        mDelegate = executor == null ? mDefaultTaskExecutor : executor;
    }

    @Override
    public boolean isMainThread() {
        return mDelegate.isMainThread();
    }
}
