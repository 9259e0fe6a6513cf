// Stand-in for media3's DataSource (obfuscated as s.e_2, Factory as e_2.a_2 with b() =
// createDataSource). f() gives the response headers of the open source.
package s;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface e_2 {
    long open(i_2 dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    Map<String, List<String>> f();

    void close() throws IOException;

    interface a_2 {
        e_2 b();
    }
}
