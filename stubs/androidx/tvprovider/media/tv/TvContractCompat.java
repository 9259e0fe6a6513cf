// Stand-in for androidx.tvprovider.media.tv.TvContractCompat (androidx.tvprovider, not served here):
// the TvContract URIs the app uses, and the browsable request, which the stand-in host grants by
// marking the channel browsable.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
    private TvContractCompat() {
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL;
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static void requestChannelBrowsable(Context context, long channelId) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
        context.getContentResolver().update(buildChannelUri(channelId), values, null, null);
    }
}
