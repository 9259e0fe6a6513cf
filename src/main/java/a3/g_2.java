package a3;

import timing.TimeSource;
import timing.b_2;

/**
 * A token bucket with one count of tokens per limit. Each limit gets its refill tokens back at
 * every full refill period passed on the time source, up to its capacity; tokens are taken only
 * when every limit has enough.
 */
public class g_2 {

    private final b_2[] limits;
    private final TimeSource timeSource;
    private final long[] tokens;
    private final long[] lastRefillNanos;

    public g_2(b_2[] limits, TimeSource timeSource) {
        this.limits = limits;
        this.timeSource = timeSource;
        this.tokens = new long[limits.length];
        this.lastRefillNanos = new long[limits.length];
        b();
    }

    // Tries to take n tokens; false leaves the bucket as it was.
    public synchronized boolean f(long n) {
        long now = timeSource.now();
        for (int i = 0; i < limits.length; i++) {
            refill(i, now);
            if (tokens[i] < n) {
                return false;
            }
        }
        for (int i = 0; i < limits.length; i++) {
            tokens[i] -= n;
        }
        return true;
    }

    // Fills the bucket to capacity, the refill periods starting from now.
    public synchronized void b() {
        long now = timeSource.now();
        for (int i = 0; i < limits.length; i++) {
            tokens[i] = limits[i].capacity;
            lastRefillNanos[i] = now;
        }
    }

    private void refill(int i, long now) {
        b_2 limit = limits[i];
        long periods = (now - lastRefillNanos[i]) / limit.refillPeriodNanos;
        if (periods <= 0) {
            return;
        }
        lastRefillNanos[i] += periods * limit.refillPeriodNanos;
        long missing = limit.capacity - tokens[i];
        // Compared by division, so that many periods times the refill tokens can not overflow.
        if (periods >= (missing + limit.refillTokens - 1) / limit.refillTokens) {
            tokens[i] = limit.capacity;
        } else {
            tokens[i] += periods * limit.refillTokens;
        }
    }

}
