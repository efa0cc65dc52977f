/*
 * Wraps Executors.defaultThreadFactory and renames each thread it creates to "<name>-thread-N",
 * with N counting up from 1 for each factory instance. For example, the first thread from new
 * NamedThreadFactory("XLPool") is named "XLPool-thread-1".
 */
package com.xl.basic.coreutils.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class  NamedThreadFactory implements ThreadFactory {
    private String mName;
    private int mRef = 0;
    private ThreadFactory mFactory;

    public NamedThreadFactory(String name) {
        mName = name;
        mFactory = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = mFactory.newThread(r);
        if (thread != null) {
            thread.setName(getThreadName());
        }
        return thread;
    }

    private String getThreadName() {
        mRef++;
        String threadName = mName + "-thread-" + mRef;
        return threadName;
    }
}
