package app.media.playlist;

import android.net.Uri;

import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Wraps another playlist parser and, when transformers are given, passes the parsed result through
 * them.
 */
public final class TransformingReader implements ParsingLoadable.Parser {
    private final ParsingLoadable.Parser delegate;
    private final List transformers;

    public TransformingReader(ParsingLoadable.Parser parser, List list) {
        this.delegate = parser;
        this.transformers = list;
    }

    @Override
    public ListTransformer parse(Uri uri, InputStream inputStream) throws IOException {
        ListTransformer transform = (ListTransformer) this.delegate.parse(uri, inputStream);
        List list = this.transformers;
        // A null or empty list returns the parsed object unchanged; otherwise the whole list goes
        // to a single transform call and its result is cast back to ListTransformer.
        return (list == null || list.isEmpty()) ? transform : (ListTransformer) transform.transform(this.transformers);
    }
}
