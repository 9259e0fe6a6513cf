// Stand-in for media3's content type helpers: the content type (C.TYPE_*) of a URI from its path
// or of a MIME type, and the MIME type of a content type.
package mediautil;

import android.net.Uri;

import androidx.media3.common.C;

public final class MediaUtil {
    private static final String MIME_DASH = "application/dash+xml";
    private static final String MIME_HLS = "application/x-mpegURL";
    private static final String MIME_SS = "application/vnd.ms-sstr+xml";

    private MediaUtil() {
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return C.TYPE_OTHER;
        }
        path = path.toLowerCase();
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        }
        if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        if (path.endsWith(".ism") || path.endsWith(".isml") || path.endsWith(".ism/manifest") || path.endsWith(".isml/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    public static int inferContentTypeForMimeType(String mimeType) {
        if (mimeType == null) {
            return C.TYPE_OTHER;
        }
        if (MIME_DASH.equalsIgnoreCase(mimeType)) {
            return C.TYPE_DASH;
        }
        if (MIME_HLS.equalsIgnoreCase(mimeType)) {
            return C.TYPE_HLS;
        }
        if (MIME_SS.equalsIgnoreCase(mimeType)) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    public static String getMimeTypeForContentType(int contentType) {
        switch (contentType) {
            case C.TYPE_DASH: return MIME_DASH;
            case C.TYPE_HLS: return MIME_HLS;
            case C.TYPE_SS: return MIME_SS;
            default: return null;
        }
    }
}
