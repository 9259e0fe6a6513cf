// Stand-in for media3's MediaDrmCallbackException: dataSpec is the DataSpec of the failed request.
package androidx.media3.exoplayer.drm;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import s.i_2;

public final class MediaDrmCallbackException extends IOException {
    public final i_2 dataSpec;

    public MediaDrmCallbackException(i_2 dataSpec, Uri uriAfterRedirects, Map<String, List<String>> responseHeaders,
            long bytesLoaded, Throwable cause) {
        super(cause);
        this.dataSpec = dataSpec;
    }
}
