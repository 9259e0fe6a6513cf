// Stand-in for media3's LoadEventInfo: what a load read; the app reads nothing from it.
package androidx.media3.exoplayer.source;

public final class LoadEventInfo {
}
