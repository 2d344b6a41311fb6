/*
 * Process-wide cached thread pool, created lazily on the first getInstance call through the holder
 * class. submitTask runs each task on an idle or new thread and discards the returned Future.
 */
package com.quadavex.mytools.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskPool {
    private ExecutorService executorService = Executors.newCachedThreadPool();

    public static TaskPool getInstance() {
        return SingletonHolder.mInstance;
    }

    public void submitTask(Runnable task) {
        executorService.submit(task);
    }

    private static class SingletonHolder {
        private static TaskPool mInstance = new TaskPool();

    }

    private TaskPool() {
    }
}
