/*
 * Wraps one crash-report write as a Callable. It calls writeCrashReport with the captured
 * timestamp, thread and throwable, and any exception thrown goes out of call.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class CrashWriteCallable implements Callable {

    private CrashController owner;
    private Date timestamp;
    private Thread thread;
    private Throwable throwable;

    CrashWriteCallable(CrashController owner, Date timestamp, Thread thread,
                       Throwable throwable) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public final Object call() throws Exception {
        owner.writeCrashReport(timestamp, thread, throwable);
        // The result is always null, so a caller can only learn that the write finished or failed.
        return null;
    }
}
