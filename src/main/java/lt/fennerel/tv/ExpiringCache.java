package lt.fennerel.tv;

import timing.b_2;
import timing.Refill;

import java.time.Duration;

/**
 * The only timing input is a five-minute Duration, and isCached always passes the fixed key 1.
 */
public class ExpiringCache {
    private final a3.g_2 cache;

    public ExpiringCache( ) {
        b_2 limit = b_2.b(1, Refill.of(1, Duration.ofMinutes(5)));
        cache = new c3.b_2().a(limit).c();
    }

    public boolean isCached() {
        return cache.f(1);
    }

    public void clear()
    {
        cache.b();
    }

}
