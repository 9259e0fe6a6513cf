// Stand-in for media3's ParsingLoadable, of which only its Parser is called: turns a loaded stream
// (a manifest or playlist) into an object.
package androidx.media3.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable {
    private ParsingLoadable() {
    }

    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }
}
