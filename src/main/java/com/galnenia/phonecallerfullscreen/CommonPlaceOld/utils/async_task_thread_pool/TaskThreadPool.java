/*
 * Wraps a ThreadPoolExecutor for AsyncTaskEx tasks. executeAsyncTask records the task, submits a
 * runnable that skips it if it is already cancelled, and gives the task its Future. cancelAllTasks
 * cancels and forgets every recorded task.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils.async_task_thread_pool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A bounded pool that runs AsyncTaskEx tasks. cancelAllTasks cancels every task it was given, so
 * none of them delivers a result afterwards.
 */
public class TaskThreadPool {
    private final ThreadPoolExecutor executor;
    private final List<AsyncTaskEx<?, ?, ?>> tasks = new ArrayList<>();

    public TaskThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        // Tasks beyond the running threads wait in an unbounded queue, in submission order.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    @SafeVarargs
    public final <P, Q, R> void executeAsyncTask(final AsyncTaskEx<P, Q, R> task, final P... params) {
        synchronized (tasks) {
            // Tasks stay listed until cancelAllTasks, even after they finish.
            tasks.add(task);
        }
        task.setFuture(executor.submit(new Runnable() {
            @Override
            public void run() {
                // A task cancelled while still queued never runs doInBackground.
                if (!task.isCancelled()) {
                    task.run(params);
                }
            }
        }));
    }

    public void cancelAllTasks(boolean mayInterruptIfRunning) {
        synchronized (tasks) {
            for (AsyncTaskEx<?, ?, ?> task : tasks) {
                task.cancel(mayInterruptIfRunning);
            }
            // Cleared after cancelling, so tasks submitted later are unaffected by this call.
            tasks.clear();
        }
    }
}
