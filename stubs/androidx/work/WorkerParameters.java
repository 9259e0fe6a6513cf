// Stand-in for androidx.work.WorkerParameters (WorkManager, not served here): handed to the worker's
// constructor, nothing read from it.
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
