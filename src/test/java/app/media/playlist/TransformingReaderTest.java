/*
 * Checks that TransformingReader parses a stream with the parser it wraps and then hands the list
 * it was built with to the parsed result's transform method. Playlist records that list and keeps
 * only the lines found in it, so the test can see both that transform ran and what it was given.
 */
package app.media.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import androidx.media3.exoplayer.upstream.ParsingLoadable;

public class TransformingReaderTest {

	/** A parsed playlist: its lines, and the list it was last transformed with. */
	private static final class Playlist implements ListTransformer {
		final List<String> lines = new ArrayList<>();
		List appliedWith;

		@Override
		public Object transform(List list) {
			Playlist copy = new Playlist();
			copy.lines.addAll(lines);
			copy.lines.retainAll(list);
			copy.appliedWith = list;
			return copy;
		}
	}

	/**
	 * Ignores the URI, which the test passes as null, and splits the UTF-8 text on newlines.
	 */
	private static final ParsingLoadable.Parser<Playlist> LINES = (uri, in) -> {
		Playlist playlist = new Playlist();
		Collections.addAll(playlist.lines, new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
		return playlist;
	};

	@Test
	public void appliesTransformersToTheParsedResult() throws Exception {
		List<String> keep = List.of("b", "c");
		Playlist transformed = (Playlist) new TransformingReader(LINES, keep)
				.parse(null, new ByteArrayInputStream("a\nb\nc".getBytes(StandardCharsets.UTF_8)));
		assertEquals(List.of("b", "c"), transformed.lines);
		// The very list given to the constructor reaches transform.
		assertSame(keep, transformed.appliedWith);

		// Without transformers the parsed result comes back as it is.
		Playlist plain = (Playlist) new TransformingReader(LINES, Collections.emptyList())
				.parse(null, new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8)));
		assertEquals(List.of("a", "b"), plain.lines);
		// appliedWith stays null, which shows that transform was not called for an empty list.
		assertEquals(null, plain.appliedWith);
		// A null list is treated like an empty one, and the parsed result comes back unchanged.
		assertEquals(List.of("x"), ((Playlist) new TransformingReader(LINES, null)
				.parse(null, new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)))).lines);
	}
}
