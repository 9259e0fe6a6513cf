// Stand-in for androidx.work.WorkerParameters (WorkManager, not served here): the id of the run.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;

    WorkerParameters(UUID id) {
        this.id = id;
    }
}
