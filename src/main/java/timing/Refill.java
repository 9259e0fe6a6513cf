/*
 * Immutable, validated refill settings: a token count added each period, plus refill flags and a
 * first-refill time.
 */
package timing;

import java.time.Duration;

/**
 * Configuration of the way tokens are refilled.
 */
public class Refill {
    /**
     * Refill period in nanoseconds.
     */
    final long periodNanos;

    /**
     * Number of tokens to add every {@link #periodNanos}
     */
    final long tokens;

    final boolean refillIntervally;

    final long firstRefillMillis;

    final boolean adaptiveInitialTokens;

    private Refill(long tokens, Duration period, boolean intervally, long firstRefillMillis, boolean isAdaptiveInitialTokens) {
        if (period == null) {
            throw ConfigurationErrors.nullPeriod();
        }
        // The checks run in order, which decides which error is thrown: a null period first, then
        // non-positive tokens, then a non-positive period in nanoseconds.
        if (tokens <= 0) {
            throw ConfigurationErrors.nonPositiveTokens(tokens);
        }
        // Duration.toNanos throws ArithmeticException for a period too long to fit in a long.
        this.periodNanos = period.toNanos();
        if (periodNanos <= 0) {
            throw ConfigurationErrors.nonPositivePeriod(periodNanos);
        }
        // This allows at most one token per nanosecond: a one-second period of 1,000,000,000 ns
        // allows up to that many tokens.
        if (tokens > periodNanos) {
            throw ConfigurationErrors.tooHighRefillRate(periodNanos, tokens);
        }
        this.tokens = tokens;
		this.refillIntervally = intervally;
        this.firstRefillMillis = firstRefillMillis;
        this.adaptiveInitialTokens = isAdaptiveInitialTokens;
    }

    public static Refill of(long tokens, Duration period) {
        // Long.MIN_VALUE is passed as the first-refill time, with interval refill on and adaptive
        // initial tokens off.
        return new Refill(tokens, period, true, Long.MIN_VALUE, false);
    }

    @Override
    public String toString() {
        return "Refill{" +
                "periodNanos=" + periodNanos +
                ", tokens=" + tokens +
                ", refillIntervally=" + refillIntervally +
                ", timeOfFirstRefillMillis=" + firstRefillMillis +
                ", useAdaptiveInitialTokens=" + adaptiveInitialTokens +
                '}';
    }

}
