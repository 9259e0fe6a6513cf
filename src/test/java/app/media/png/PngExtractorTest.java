/*
 * Feeds byte arrays to PngExtractor.sniff through a minimal ExtractorInput and checks that only
 * input starting with the eight-byte PNG signature is accepted.
 */
package app.media.png;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.extractor.ExtractorInput;

import java.io.EOFException;

import org.junit.Test;

public class PngExtractorTest {

	/** The bytes of a file, peeked from the front. */
	private static ExtractorInput input(byte[] data) {
		return new ExtractorInput() {
			private int peekPosition;

			@Override
			public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
				if (peekPosition + length > data.length) {
					if (allowEndOfInput) {
						return false;
					}
					throw new EOFException();
				}
				System.arraycopy(data, peekPosition, target, offset, length);
				peekPosition += length;
				return true;
			}

			@Override
			public void resetPeekPosition() {
				peekPosition = 0;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) {
				// Always reports end of input, so sniff is tested on peeking alone.
				return -1;
			}
		};
	}

	@Test
	public void sniffsPngSignatureAndRejectsOtherBytes() throws Exception {
		PngExtractor extractor = new PngExtractor();
		assertTrue(extractor.sniff(input(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'})));
		// This input and the two below are shorter than the signature. Each must give false rather
		// than an EOFException, which would fail the test.
		assertFalse(extractor.sniff(input(new byte[] {'G', 'I', 'F', '8'})));
		assertFalse(extractor.sniff(input(new byte[] {(byte) 0x89, 'Q'})));
		assertFalse(extractor.sniff(input(new byte[] {(byte) 0x89})));
	}
}
