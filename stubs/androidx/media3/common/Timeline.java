// Stand-in for media3's Timeline: the player's list of media items (this stand-in holds at most one).
package androidx.media3.common;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline(null);

    public final MediaItem mediaItem;

    public Timeline(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }
}
