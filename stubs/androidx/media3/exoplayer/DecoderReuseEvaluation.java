// Stand-in for media3's DecoderReuseEvaluation: whether a decoder could be kept across a format
// change. Nothing is decoded here and the app reads nothing from it.
package androidx.media3.exoplayer;

public final class DecoderReuseEvaluation {
}
