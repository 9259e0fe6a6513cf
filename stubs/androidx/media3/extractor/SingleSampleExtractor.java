// Stand-in for media3's SingleSampleExtractor: a file that is one sample (an image). sniff checks
// the file signature (its first bytes, big-endian); read gathers the whole input as the sample.
package androidx.media3.extractor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SingleSampleExtractor implements Extractor {
    private final int fileSignature;
    private final int fileSignatureLength;
    private final String containerMimeType;
    private final ByteArrayOutputStream sample = new ByteArrayOutputStream();
    private ExtractorOutput output;

    public SingleSampleExtractor(int fileSignature, int fileSignatureLength, String containerMimeType) {
        this.fileSignature = fileSignature;
        this.fileSignatureLength = fileSignatureLength;
        this.containerMimeType = containerMimeType;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        byte[] signature = new byte[fileSignatureLength];
        boolean complete = input.peekFully(signature, 0, fileSignatureLength, true);
        input.resetPeekPosition();
        if (!complete) {
            return false;
        }
        int value = 0;
        for (byte b : signature) {
            value = (value << 8) | (b & 0xFF);
        }
        return value == fileSignature;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        byte[] chunk = new byte[4096];
        int count = input.read(chunk, 0, chunk.length);
        if (count != -1) {
            sample.write(chunk, 0, count);
            return RESULT_CONTINUE;
        }
        output.sample(containerMimeType, sample.toByteArray());
        sample.reset();
        return RESULT_END_OF_INPUT;
    }

    @Override
    public void seek(long position, long timeUs) {
        if (position == 0) {
            sample.reset();
        }
    }

    @Override
    public void release() {
    }
}
