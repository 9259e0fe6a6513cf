// Stand-in for media3's ExtractorInput: the bytes an extractor reads, with a peek position ahead of
// the read position.
package androidx.media3.extractor;

import java.io.IOException;

public interface ExtractorInput {
    /**
     * Reads length bytes at the peek position without consuming them. At the end of the input it
     * returns false if allowEndOfInput, else throws EOFException.
     */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void resetPeekPosition();

    /** Reads up to length bytes; -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
