// Stand-in for media3's PositionHolder: where an extractor would ask the caller to seek (the
// single-sample extractor never asks).
package androidx.media3.extractor;

public final class PositionHolder {
}
