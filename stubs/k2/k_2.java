// Stand-in for the Play services Tasks.await(task, timeout, unit) (k2.k_2.a; not served here).
package k2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class k_2 {
    private k_2() {
    }

    public static Object a(h_2 task, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.latch().await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (task.failure() != null) {
            throw new ExecutionException(task.failure());
        }
        return task.result();
    }
}
