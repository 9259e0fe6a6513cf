// Stand-in for the Play services Task (k2.h_2 in the obfuscated code; not served here): a result
// or failure set once, listeners called on completion.
package k2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class h_2 {
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<c_2> listeners = new ArrayList<>();
    private Object result;
    private Exception failure;

    /** Completes the task with a result (null failure) or a failure. */
    public void complete(Object result, Exception failure) {
        List<c_2> toCall;
        synchronized (this) {
            if (done.getCount() == 0) {
                return;
            }
            this.result = result;
            this.failure = failure;
            done.countDown();
            toCall = new ArrayList<>(listeners);
        }
        for (c_2 listener : toCall) {
            listener.a(this);
        }
    }

    /** addOnCompleteListener: called at once if the task is already complete. */
    public h_2 f(c_2 listener) {
        synchronized (this) {
            if (done.getCount() > 0) {
                listeners.add(listener);
                return this;
            }
        }
        listener.a(this);
        return this;
    }

    /** isSuccessful. */
    public synchronized boolean h() {
        return done.getCount() == 0 && failure == null;
    }

    CountDownLatch latch() {
        return done;
    }

    synchronized Object result() {
        return result;
    }

    synchronized Exception failure() {
        return failure;
    }
}
