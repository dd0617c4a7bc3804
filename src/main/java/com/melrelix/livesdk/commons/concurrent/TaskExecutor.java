/*
 * Holds one process-wide cached thread pool, made by the first synchronized getInstance. submit
 * hands a Runnable to it and returns its Future; the pool starts threads as needed and reuses idle
 * ones, so submitted tasks run concurrently with no order among them.
 */
package com.melrelix.livesdk.commons.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's worker threads: network requests, downloads and disk work run here.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
