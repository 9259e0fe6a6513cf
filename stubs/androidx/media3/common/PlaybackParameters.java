// Stand-in for media3's PlaybackParameters: the playback speed and pitch, kept and handed back.
package androidx.media3.common;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
