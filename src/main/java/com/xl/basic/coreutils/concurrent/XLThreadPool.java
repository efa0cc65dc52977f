/*
 * Executors shared across the app: an eight-thread general pool, a main-thread Handler, and
 * several single-thread executors that each run their tasks one at a time in the order they were
 * submitted. The general pool and the Handler are created when XLThreadPool is loaded. Each nested
 * holder creates its executor only when that holder class is first used. executeOnUiThread runs
 * the task inline when called on the main thread and otherwise posts it.
 */
package com.xl.basic.coreutils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class XLThreadPool {

    /**
     * At most eight tasks run at once; further tasks wait in the pool's queue.
     */
    private static ExecutorService sExecutorService = Executors.newFixedThreadPool(8,
            new NamedThreadFactory("XLPool"));
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    private XLThreadPool() {

    }

    public static ExecutorService getExecutorService() {
        return sExecutorService;
    }

    public static ExecutorService getSingleThreadExecutorService() {
        return ForSingleThread.sExecutorService;
    }

    public static ScheduledExecutorService getScheduledExecutorService() {
        return ForScheduledThread.sExecutorService;
    }

    public static void execute(Runnable command) {
        getExecutorService().execute(command);
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void executeOnUiThread(Runnable command) {
        // On the main thread the call runs synchronously. From any other thread the task is queued
        // on the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            sMainHandler.post(command);
        }
    }

    /**
     * Always posts, even when called from the main thread, so the task waits at least delay
     * milliseconds.
     */
    public static void executeOnUiThreadDelayed(Runnable command, long delay) {
        sMainHandler.postDelayed(command, delay);
    }

    /**
     * Reads and writes each get their own single thread. Reads stay ordered among themselves and
     * writes among themselves, but a read can run at the same time as a write.
     */
    public abstract static class ForDatabase {
        private static ExecutorService sSingleWriteThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-DBWrite"));
        private static ExecutorService sSingleReadThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-DBRead"));

        private ForDatabase() {
        }

        public static void executeRead(Runnable command) {
            sSingleReadThreadExecutor.execute(command);
        }

        public static void executeWrite(Runnable command) {
            sSingleWriteThreadExecutor.execute(command);
        }
    }

    public static class ForReport {
        private static ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-Report"));

        private ForReport() {
        }

        public static void execute(Runnable command) {
            sSingleThreadExecutor.execute(command);
        }
    }

    public static class ForScanTask {
        private static ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-FileScan"));

        private ForScanTask() {
        }

        public static void execute(Runnable command) {
            sSingleThreadExecutor.execute(command);
        }
    }

    public static class ForProcessTask {
        private static ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-FileProcess"));

        private ForProcessTask() {
        }

        public static void execute(Runnable command) {
            sSingleThreadExecutor.execute(command);
        }
    }

    /**
     * These private holders are reached only through getSingleThreadExecutorService and
     * getScheduledExecutorService, so each executor is built on its getter's first call.
     */
    private static class ForSingleThread {
        private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-Single"));
    }

    private static class ForScheduledThread {
        private static ScheduledExecutorService sExecutorService = Executors.newScheduledThreadPool(1,
                new NamedThreadFactory("XLPool-Scheduled"));

    }
}
