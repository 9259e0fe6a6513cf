// Stand-in for media3's DecoderReuseEvaluation: whether a decoder could be kept across a format
// change. Nothing is decoded here, so it only names the decoder and the two formats.
package decoder;

import androidx.media3.common.Format;

public final class DecoderReuseEvaluation {
    public final String decoderName;
    public final Format oldFormat;
    public final Format newFormat;

    public DecoderReuseEvaluation(String decoderName, Format oldFormat, Format newFormat) {
        this.decoderName = decoderName;
        this.oldFormat = oldFormat;
        this.newFormat = newFormat;
    }
}
