package one.library.framework.executor;

/**
 * Runs work on a background thread or on the main thread.
 */
public abstract class TaskExecutor {
    public abstract void executeOnWorkThread(Runnable runnable);

    public abstract void postToMainThread(Runnable runnable);

    /**
     * Lets callers run work inline when they are already on the main thread.
     */
    public abstract boolean isMainThread();
}
