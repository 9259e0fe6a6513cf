// Stand-in for the Play services Tasks.await(task, timeout, unit) (not served here).
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    /**
     * There is no main-thread check here, unlike Play services, which throws IllegalStateException
     * there.
     */
    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.latch().await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (task.failure() != null) {
            throw new ExecutionException(task.failure());
        }
        return task.result();
    }
}
