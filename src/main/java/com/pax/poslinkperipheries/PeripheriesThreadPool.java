/*
 * Provides a lazily created shared object around a single-thread executor. Every Runnable passed
 * to runInSingleThread runs one at a time, in the order it was submitted, on one worker thread.
 */
package com.pax.poslinkperipheries;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unified thread pool class to guarantee specified operations run in sequence.
 */
public class PeripheriesThreadPool {
    public static PeripheriesThreadPool instance = null;

    /**
     * The synchronized method guarantees only one object, and so only one executor, is created
     * even under concurrent first calls.
     */
    public static synchronized PeripheriesThreadPool getInstance() {
        if (instance == null) {
            instance = new PeripheriesThreadPool();
        }
        return instance;
    }

    public void runInSingleThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The thread factory only names the worker thread so it can be found in thread dumps.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("POSLinkPeripheriesSingleThread");
            return thread;
        }
    });
}
