// Stand-in for media3's Extractor: reads a container from an ExtractorInput into an ExtractorOutput.
package androidx.media3.extractor;

import java.io.IOException;

public interface Extractor {
    int RESULT_CONTINUE = 0;
    int RESULT_END_OF_INPUT = -1;

    /** Whether the input starts like this extractor's format; peeks only. */
    boolean sniff(ExtractorInput input) throws IOException;

    void init(ExtractorOutput output);

    /** Reads some input; RESULT_CONTINUE while there is more, RESULT_END_OF_INPUT at the end. */
    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();
}
