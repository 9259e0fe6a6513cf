// Stand-in for media3's PositionHolder: the position an extractor asks the caller to seek to.
package extractor;

public final class PositionHolder {
    public long position;
}
