// Stand-in for media3's Timeline: what the player hands its listeners when its media changes (the
// listener reads nothing from it).
package androidx.media3.common;

public final class Timeline {
}
