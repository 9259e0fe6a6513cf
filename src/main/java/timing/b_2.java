package timing;

/**
 * A limit of a bucket: how many tokens it holds, and how many tokens Refill adds every period.
 */
public class b_2 {

    public final long capacity;

    public final long refillPeriodNanos;

    public final long refillTokens;

    private b_2(long capacity, Refill refill) {
        this.capacity = capacity;
        this.refillPeriodNanos = refill.periodNanos;
        this.refillTokens = refill.tokens;
    }

    public static b_2 b(long capacity, Refill refill) {
        return new b_2(capacity, refill);
    }

}
