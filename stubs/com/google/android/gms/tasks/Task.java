// Stand-in for the Play services Task (not served here): a result or failure set once, listeners
// called on completion.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class Task<TResult> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private TResult result;
    private Exception failure;

    /** Completes the task with a result (null failure) or a failure. */
    public void complete(TResult result, Exception failure) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            if (done.getCount() == 0) {
                return;
            }
            this.result = result;
            this.failure = failure;
            done.countDown();
            toCall = new ArrayList<>(listeners);
        }
        for (OnCompleteListener<TResult> listener : toCall) {
            listener.onComplete(this);
        }
    }

    /** The listener is called at once if the task is already complete. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (done.getCount() > 0) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return done.getCount() == 0 && failure == null;
    }

    CountDownLatch latch() {
        return done;
    }

    synchronized TResult result() {
        return result;
    }

    synchronized Exception failure() {
        return failure;
    }
}
