// Stand-in for media3's DefaultAllocator (obfuscated name g_2): handed to the load control that
// owns it; nothing is buffered by this stand-in.
package h0;

public final class g_2 {
    public g_2(boolean trimOnReset, int individualAllocationSize) {
    }
}
