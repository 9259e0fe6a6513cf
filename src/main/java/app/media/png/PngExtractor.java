package app.media.png;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

/**
 * Extractor for single PNG images that forwards sniff, init, seek and read to a
 * SingleSampleExtractor emitting one sample with MIME type image/png; release does nothing.
 */
public final class PngExtractor implements Extractor {
    private static final int PNG_FILE_SIGNATURE = 35152;
    private static final int PNG_FILE_SIGNATURE_LENGTH = 2;
    /**
     * Sniffing compares the input's first PNG_FILE_SIGNATURE_LENGTH bytes with PNG_FILE_SIGNATURE;
     * the delegate holds all parsing state, so seek has to reach it.
     */
    private final SingleSampleExtractor extractor = new SingleSampleExtractor(PNG_FILE_SIGNATURE, PNG_FILE_SIGNATURE_LENGTH, "image/png");

    @Override
    public void release() {
    }

    @Override
    public void seek(long position, long timeUs) {
        this.extractor.seek(position, timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractor.init(output);
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return this.extractor.sniff(input);
    }

    public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        return this.extractor.read(input, positionHolder);
    }
}
