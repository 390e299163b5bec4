/*
 * Base class for work split between a pool thread and the main thread. TaskThreadPool supplies the
 * Future and calls run, and cancel both marks the task and cancels that Future.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.async_task_thread_pool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

/**
 * A background task run by a TaskThreadPool: doInBackground on a pool thread, then
 * onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because cancel is called from one thread while the posted result checks the flag on
     * the main thread.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before the pool has set the Future, cancel only sets the flag and reports success.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    void setFuture(Future<?> future) {
        this.future = future;
    }

    @SafeVarargs
    final void run(Params... params) {
        final Result result = doInBackground(params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at delivery time, so a cancel made after doInBackground has finished
                // still suppresses the result.
                if (!cancelled) {
                    onPostExecute(result);
                }
            }
        });
    }
}
