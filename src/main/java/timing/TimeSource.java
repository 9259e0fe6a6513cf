package timing;

import java.util.concurrent.TimeUnit;

/**
 * Both sources report time in nanoseconds. usesMillis tells callers whether the last six digits
 * carry real resolution.
 */
public interface TimeSource {

    TimeSource NANO_TIME_SOURCE = new TimeSource() {
        @Override
        public boolean usesMillis() {
            return false;
        }

        @Override
        public long now() {
            return System.nanoTime();
        }

        @Override
        public String toString() {
            return "SYSTEM_NANOTIME";
        }
    };

    TimeSource MILLI_TIME_SOURCE = new TimeSource() {
        @Override
        public boolean usesMillis() {
            return true;
        }

        @Override
        public long now() {
            // Wall-clock milliseconds are scaled to nanoseconds, so 1500 ms becomes 1 500 000 000
            // ns. Unlike nanoTime, this value jumps when the system clock is changed.
            long currentTimeMillis = System.currentTimeMillis();
            return TimeUnit.MILLISECONDS.toNanos(currentTimeMillis);
        }

        @Override
        public String toString() {
            return "SYSTEM_MILLISECONDS";
        }
    };

    /**
     * @return {@code true} if this time source has millisecond resolution
     * or {@code false} if it has nanosecond resolution.
     */
    boolean usesMillis();

    /**
     * Returns the current time. The value is measured in nanoseconds.
     *
     * @return the current time.
     */
    long now();

}
