/*
 * Three DRM caching levels with integer codes. fromValue maps a code back, so fromValue(2) gives
 * CacheOnly and an unknown code such as 7 gives NoCaching.
 */
package app.init;

public enum CachingMode {
    NoCaching(0),
    CachingSupported(1),
    CacheOnly(2);

    public static CachingMode fromValue(int value) {
        for (CachingMode v : values()) {
            if (v.getValue() == value) {
                return v;
            }
        }
        return NoCaching;
    }

    private final int value;

    CachingMode(int value) { this.value = value; }

    public int getValue() {
        return value;
    }
}
