// Stand-in for androidx.work.WorkManager (not served here): enqueue builds the request's worker
// with (Context, WorkerParameters) and runs its doWork on a background thread; the returned
// Future ends with it.
package androidx.work;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class WorkManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager-worker");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public Future<Worker.Result> enqueue(OneTimeWorkRequest request) {
        return executor.submit(() -> request.workerClass
                .getConstructor(Context.class, WorkerParameters.class)
                .newInstance(context, new WorkerParameters())
                .doWork());
    }
}
