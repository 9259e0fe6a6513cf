// Stand-in for the media3 playback state that the player hands to its load control (obfuscated
// name m0_2): the timeline being played and the playback position.
package androidx.media3.common;

public final class m0_2 {
    public final Timeline timeline;
    public final long positionUs;

    public m0_2(Timeline timeline, long positionUs) {
        this.timeline = timeline;
        this.positionUs = positionUs;
    }
}
