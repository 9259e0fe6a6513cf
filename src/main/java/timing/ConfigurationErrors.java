/*
 * Builds the IllegalArgumentException for each way a refill configuration is rejected. Each
 * factory returns the exception rather than throwing it, so the caller writes the throw itself.
 */
package timing;

/**
 * The errors a wrong Refill configuration gives.
 */
public final class ConfigurationErrors {

    private ConfigurationErrors() {
    }

    public static IllegalArgumentException nullPeriod() {
        return new IllegalArgumentException("Refill period can not be null");
    }

    public static IllegalArgumentException nonPositiveTokens(long tokens) {
        return new IllegalArgumentException(tokens + " is wrong value for refill tokens, it should be positive");
    }

    public static IllegalArgumentException nonPositivePeriod(long periodNanos) {
        return new IllegalArgumentException(periodNanos + " is wrong value for refill period, it should be positive");
    }

    /**
     * The message puts tokens before periodNanos, the reverse of the parameter order: tokens 10
     * and period 5 read as "10 tokens per 5 nanoseconds".
     */
    public static IllegalArgumentException tooHighRefillRate(long periodNanos, long tokens) {
        return new IllegalArgumentException(tokens + " tokens per " + periodNanos
                + " nanoseconds is too high a refill rate, it can not exceed one token per nanosecond");
    }

}
