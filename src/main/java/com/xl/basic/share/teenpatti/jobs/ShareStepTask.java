/*
 * Base for share steps that run either on an executor or inline, and that carry a cancel flag
 * subclasses check before delivering results.
 */
package com.xl.basic.share.teenpatti.jobs;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShareStepTask implements Cancellable, Runnable {
    private Executor mExecutor;
    /**
     * Atomic, so a cancel() from one thread is seen by a check on a worker or UI thread.
     */
    private AtomicBoolean mCancelled = new AtomicBoolean(false);

    public ShareStepTask(Executor executor) {
        this.mExecutor = executor;
    }

    public void setExecutor(Executor executor) {
        this.mExecutor = executor;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    @Override
    public void cancel() {
        mCancelled.set(true);
    }

    public void execute() {
        execute(mExecutor);
    }

    /**
     * A null executor runs the step synchronously on the caller's thread.
     */
    public void execute(Executor executor) {
        if (executor != null) {
            executor.execute(this);
        } else {
            run();
        }
    }
}
