// Stand-in for media3's ExtractorOutput: receives what an extractor found. The single-sample
// extractor hands over its one sample with the sample's MIME type.
package androidx.media3.extractor;

public interface ExtractorOutput {
    void sample(String mimeType, byte[] data);
}
