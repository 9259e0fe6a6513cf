// Stand-in for the rate limiter library's limiter, as UdpManager.MessageHandler calls it: a token
// bucket built by the project's own c3.b_2 builder and taken from through a3.g_2.
package ratelimit;

import java.util.function.Function;

import a3.g_2;

public final class RateLimiter {

    private final g_2 bucket;

    private RateLimiter(g_2 bucket) {
        this.bucket = bucket;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean tryAcquire(long permits) {
        return bucket.f(permits);
    }

    public static final class Builder {
        private final c3.b_2 bucketBuilder = new c3.b_2();

        Builder() {
        }

        public Builder rateConfig(Function<RateConfig.Builder, RateConfig.Result> config) {
            bucketBuilder.a(config.apply(new RateConfig.Builder()).limit);
            return this;
        }

        public RateLimiter build() {
            return new RateLimiter(bucketBuilder.c());
        }
    }
}
