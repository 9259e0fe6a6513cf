package c3;

import a3.g_2;

import java.util.ArrayList;
import java.util.List;

import timing.TimeSource;

/**
 * Builds a bucket from its limits. The bucket reads the time from System.nanoTime.
 */
public class b_2 {

    private final List<timing.b_2> limits = new ArrayList<>();

    // Adds a limit; the bucket keeps every added limit.
    public b_2 a(timing.b_2 limit) {
        limits.add(limit);
        return this;
    }

    // Builds the bucket, full.
    public g_2 c() {
        return new g_2(limits.toArray(new timing.b_2[0]), TimeSource.NANO_TIME_SOURCE);
    }

}
