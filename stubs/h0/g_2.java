// Stand-in for media3's DefaultAllocator (obfuscated name g_2): keeps its block size for the load
// control that owns it; nothing is buffered by this stand-in.
package h0;

public final class g_2 {
    private final boolean trimOnReset;
    private final int individualAllocationSize;

    public g_2(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
