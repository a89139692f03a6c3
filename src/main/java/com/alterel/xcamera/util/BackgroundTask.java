package com.alterel.xcamera.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread, on a shared pool of background threads.
 */
public class BackgroundTask {

    /**
     * Idle threads are reused and a new one is made when all are busy, so tasks never wait in a
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
