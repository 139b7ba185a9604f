package com.solnodor.sellersbussiness.platform.util.commons;

import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;

/**
 * Task helpers.
 */
public class AsyncTaskUtils {

    /**
     * Cancels the task and interrupts its worker thread if it is running.
     */
    public static void cancelTaskInterrupt(ConcurrentAsyncTask<?, ?, ?> task) {
        // An interrupt only stops doInBackground if it checks interruption or blocks in an
        // interruptible call.
        task.cancel(true);
    }
}
