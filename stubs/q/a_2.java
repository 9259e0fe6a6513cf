// Stand-in for media3's Assertions (obfuscated as q.a_2): a = checkArgument, e = checkNotNull.
package q;

public final class a_2 {
    private a_2() {}

    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T e(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
