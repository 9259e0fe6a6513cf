// Stand-in for media3's MediaDrmCallbackException (obfuscated as y.m0_2): e = the DataSpec of the
// failed request.
package y;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import s.i_2;

public final class m0_2 extends IOException {
    public final i_2 e;

    public m0_2(i_2 dataSpec, Uri uriAfterRedirects, Map<String, List<String>> responseHeaders,
            long bytesLoaded, Throwable cause) {
        super(cause);
        this.e = dataSpec;
    }
}
