/*
 * Runs Runnables on one shared pool of 15 threads that is created when the class loads. doAsync
 * returns at once, and extra tasks wait in the pool's queue.
 */
package com.solnodor.sellersbussiness.platform.photos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
    private static final int THREAD_NUMBER = 15;
    private static ExecutorService threadPool;

    static {
        threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
    }

    public static void doAsync(Runnable command) {
        threadPool.execute(command);
    }
}
