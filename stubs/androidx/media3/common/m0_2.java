// Stand-in for the media3 playback state that the player hands to its load control (obfuscated
// name m0_2); the load control reads nothing from it.
package androidx.media3.common;

public final class m0_2 {
}
