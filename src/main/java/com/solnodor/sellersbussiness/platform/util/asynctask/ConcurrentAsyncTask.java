/*
 * Runs one doInBackground call as a FutureTask on a process-wide thread pool and relays its
 * outcome to the main thread through a Handler. execute starts the task once, stores the params
 * and submits the future. When the future finishes, done() posts a runnable that checks the cancel
 * flag at the moment it runs. That runnable calls onCancelled if the flag is set, otherwise
 * onPostExecute.
 */
package com.solnodor.sellersbussiness.platform.util.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask that runs doInBackground on a shared thread pool, so tasks run side by side.
 * execute must be called on the main thread; onPreExecute runs there at once, and
 * onProgressUpdate, onPostExecute or (after cancel) onCancelled run there later. A task runs once.
 */
public abstract class ConcurrentAsyncTask<Params, Progress, Result> {

    /**
     * Shared by every task. Idle threads are reused and new ones are created when all are busy, so
     * the number of tasks running at once has no cap. Daemon threads do not keep the process
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ConcurrentAsyncTask");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper whichever thread constructs the task, so every callback posted
     * through it runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mStarted = new AtomicBoolean();
    /**
     * Volatile because execute writes it on the calling thread and call() reads it on a pool
     * thread. It is assigned before the future is submitted.
     */
    private volatile Params[] mParams;
    private final FutureTask<Result> mFuture;

    public ConcurrentAsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(mParams);
            }
        }) {
            @Override
            protected void done() {
                // The result stays null after a cancel or an interrupted wait. An exception from
                // doInBackground is rethrown here, on the pool thread, and neither callback is
                // posted.
                Result result = null;
                try {
                    result = get();
                } catch (CancellationException e) {
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                }
                final Result r = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelled()) {
                            onCancelled();
                        } else {
                            onPostExecute(r);
                        }
                    }
                });
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public final ConcurrentAsyncTask<Params, Progress, Result> execute(Params... params) {
        if (!mStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        onPreExecute();
        mParams = params;
        EXECUTOR.execute(mFuture);
        return this;
    }

    /**
     * Runs onProgressUpdate(values) on the main thread, unless the task is cancelled.
     */
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    /**
     * Marks the task cancelled, so onCancelled replaces onPostExecute; with mayInterruptIfRunning
     * a running doInBackground is interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Set before cancelling the future, so the runnable posted by done() already sees it. It
        // is set even when the future has already finished and cancel returns false, so a pending
        // onPostExecute is still replaced by onCancelled.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }
}
