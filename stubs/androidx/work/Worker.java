// Stand-in for androidx.work.Worker and its Result (WorkManager, not served here): doWork runs on
// a background thread of WorkManager.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    public Worker(Context context, WorkerParameters params) {
    }

    public abstract Result doWork();

    public static final class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }

        public static Result failure() {
            return new Result();
        }
    }
}
