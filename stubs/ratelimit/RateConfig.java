// Stand-in for the rate limiter library's bucket configuration (capacity and refill), as
// UdpManager.MessageHandler calls it. It hands the values on to the project's own timing.b_2 limit.
package ratelimit;

import java.time.Duration;

import timing.Refill;
import timing.b_2;

public final class RateConfig {

    private RateConfig() {
    }

    public static final class Builder {
        private long capacity;

        Builder() {
        }

        public Builder capacity(long capacity) {
            this.capacity = capacity;
            return this;
        }

        public Result refill(long tokens, Duration period) {
            return new Result(b_2.b(capacity, Refill.of(tokens, period)));
        }
    }

    public static final class Result {
        final b_2 limit;

        Result(b_2 limit) {
            this.limit = limit;
        }
    }
}
