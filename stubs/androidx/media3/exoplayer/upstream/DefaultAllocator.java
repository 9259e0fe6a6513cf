// Stand-in for media3's DefaultAllocator: handed to the load control that owns it; nothing is
// buffered by this stand-in.
package androidx.media3.exoplayer.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
