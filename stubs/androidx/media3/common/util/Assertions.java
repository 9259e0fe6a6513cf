// Stand-in for media3's Assertions.
package androidx.media3.common.util;

/**
 * Offers only two of media3's checks.
 */
public final class Assertions {
    private Assertions() {}

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
