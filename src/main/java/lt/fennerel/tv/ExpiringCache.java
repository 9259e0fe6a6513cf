/*
 * Gates an action with a one-token bucket4j bucket that starts full and refills one token every
 * five minutes; isCached is true whenever a token is taken, so at most once per interval, and
 * clear refills it at once.
 */
package lt.fennerel.tv;

import io.github.bucket4j.Bandwidth;
import io.github.bucket4j.Refill;
import io.github.bucket4j.local.LocalBucket;
import io.github.bucket4j.local.LocalBucketBuilder;

import java.time.Duration;

public class ExpiringCache {
    private final LocalBucket cache;

    public ExpiringCache( ) {
        Bandwidth limit = Bandwidth.classic(1, Refill.intervally(1, Duration.ofMinutes(5)));
        cache = new LocalBucketBuilder().addLimit(limit).build();
    }

    public boolean isCached() {
        return cache.tryConsume(1);
    }

    public void clear()
    {
        cache.reset();
    }

}
