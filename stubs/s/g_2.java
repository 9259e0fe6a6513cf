// Stand-in for media3's DataSourceInputStream (obfuscated as s.g_2): an InputStream over a
// DataSource, opened with the DataSpec on the first read.
package s;

import java.io.IOException;
import java.io.InputStream;

public final class g_2 extends InputStream {
    private final e_2 dataSource;
    private final i_2 dataSpec;
    private boolean opened;
    private boolean closed;

    public g_2(e_2 dataSource, i_2 dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
        return dataSource.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            dataSource.close();
            closed = true;
        }
    }
}
