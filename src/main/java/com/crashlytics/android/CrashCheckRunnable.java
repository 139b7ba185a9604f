/*
 * Defers handling of one uncaught exception. It captures the time, thread and throwable, and on
 * run passes them to the controller unless handlingException is already set.
 */
package com.crashlytics.android;

import java.util.Date;

final class CrashCheckRunnable implements Runnable {

    private CrashController owner;
    private Date timestamp;
    private Thread thread;
    private Throwable throwable;

    CrashCheckRunnable(CrashController owner, Date timestamp, Thread thread, Throwable throwable) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        // The flag skips this call while another exception is already being handled.
        if (!owner.handlingException.get()) {
            owner.handleUncaughtException(timestamp, thread, throwable);
        }
    }
}
