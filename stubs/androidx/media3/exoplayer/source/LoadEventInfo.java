// Stand-in for media3's LoadEventInfo: which URI a load read and how many bytes it got.
package androidx.media3.exoplayer.source;

import android.net.Uri;

public final class LoadEventInfo {
    public final Uri uri;
    public final long bytesLoaded;

    public LoadEventInfo(Uri uri, long bytesLoaded) {
        this.uri = uri;
        this.bytesLoaded = bytesLoaded;
    }
}
