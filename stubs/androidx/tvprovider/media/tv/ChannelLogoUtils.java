// Stand-in for androidx.tvprovider.media.tv.ChannelLogoUtils (androidx.tvprovider, not served here):
// reads the image at an android.resource URI (type/name) through the app's Resources and stores its
// bytes as the channel's logo by inserting them, column "logo", at the channel's logo URI of the
// stand-in TV provider (no file descriptors, which Robolectric on Java 17 cannot close without extra
// JVM options).
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {
    }

    /** Returns false when the image cannot be read or the logo cannot be stored. */
    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        ByteArrayOutputStream logo = new ByteArrayOutputStream();
        List<String> path = logoUri.getPathSegments();
        Resources resources = context.getResources();
        try (InputStream in = resources.openRawResource(
                resources.getIdentifier(path.get(1), path.get(0), logoUri.getAuthority()))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                logo.write(buffer, 0, n);
            }
        } catch (IOException | Resources.NotFoundException e) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("logo", logo.toByteArray());
        return context.getContentResolver().insert(TvContract.buildChannelLogoUri(channelId), values) != null;
    }
}
