// Stand-in for media3's StatsDataSource (obfuscated as s.w_2): wraps a DataSource and counts bytes.
// q() = bytes read, r() = last opened URI (set before opening, so it is there when open fails).
package s;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class w_2 implements e_2 {
    private final e_2 dataSource;
    private long bytesRead;
    private Uri lastOpenedUri;

    public w_2(e_2 dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public long open(i_2 dataSpec) throws IOException {
        lastOpenedUri = dataSpec.a;
        long length = dataSource.open(dataSpec);
        lastOpenedUri = dataSource.getUri();
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = dataSource.read(buffer, offset, length);
        if (n > 0) {
            bytesRead += n;
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return dataSource.getUri();
    }

    @Override
    public Map<String, List<String>> f() {
        return dataSource.f();
    }

    @Override
    public void close() throws IOException {
        dataSource.close();
    }

    public long q() {
        return bytesRead;
    }

    public Uri r() {
        return lastOpenedUri;
    }
}
