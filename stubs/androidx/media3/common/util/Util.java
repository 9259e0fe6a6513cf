// Stand-in for media3's Util: the helpers the app calls, among them the content type (C.TYPE_*) of a
// URI from its path or of a MIME type, and the MIME type of a content type.
package androidx.media3.common.util;

import android.net.Uri;
import android.os.Build;

import androidx.media3.common.C;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Has only a few of media3's helpers.
 */
public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    private static final String MIME_DASH = "application/dash+xml";
    private static final String MIME_HLS = "application/x-mpegURL";
    private static final String MIME_SS = "application/vnd.ms-sstr+xml";

    private Util() {}

    public static boolean areEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static String fromUtf8Bytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignored, as the name says.
        }
    }

    /**
     * Has no rtsp scheme check, and a SmoothStreaming path with a format suffix after manifest
     * gives TYPE_OTHER in this stub, where media3 may answer DASH or HLS.
     */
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
        // Matches ignoring case, while media3 compares exactly, so a type differing only in case
        // is matched here.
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

    public static String getAdaptiveMimeTypeForContentType(int contentType) {
        switch (contentType) {
            case C.TYPE_DASH: return MIME_DASH;
            case C.TYPE_HLS: return MIME_HLS;
            case C.TYPE_SS: return MIME_SS;
            default: return null;
        }
    }
}
