// Stand-in for the null test helper that the player code calls.
package util;

public final class NullChecks {
    private NullChecks() {
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }
}
