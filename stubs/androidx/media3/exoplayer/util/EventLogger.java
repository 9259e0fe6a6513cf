// Stand-in for media3's EventLogger: an AnalyticsListener that writes the player's errors to the
// Android log under its tag.
package androidx.media3.exoplayer.util;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public class EventLogger implements AnalyticsListener {
    private final String tag;

    public EventLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        Log.e(tag, "playerFailed [" + eventTime.realtimeMs + "] " + error.getErrorCodeName(), error);
    }
}
