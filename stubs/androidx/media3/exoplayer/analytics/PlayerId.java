// Stand-in for media3's PlayerId: an opaque player identity handed to DRM session managers.
package androidx.media3.exoplayer.analytics;

public final class PlayerId {
}
