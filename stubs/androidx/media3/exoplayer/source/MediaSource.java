// Stand-in for media3's MediaSource and its MediaPeriodId: one
// media item with the data source factory that loads it and the provider of its DRM session
// manager. Nothing is parsed or decoded; loading reads the item's URI through a data source.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;

public abstract class MediaSource {

    /** The period of the timeline that an event belongs to (none in this stand-in). */
    public static final class MediaPeriodId {
    }

    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    private final DrmSessionManagerProvider drmSessionManagerProvider;

    protected MediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory, DrmSessionManagerProvider drmSessionManagerProvider) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.drmSessionManagerProvider = drmSessionManagerProvider;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public DrmSessionManagerProvider getDrmSessionManagerProvider() {
        return drmSessionManagerProvider;
    }

    /**
     * Opens the item's URI through a data source of the factory and reads from it up to maxBytes
     * (or to its end); returns the bytes read.
     */
    public long load(int maxBytes) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec.Builder().setUri(mediaItem.localConfiguration.uri).build());
            byte[] buffer = new byte[4096];
            long total = 0;
            while (total < maxBytes) {
                int count = dataSource.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - total));
                if (count == -1) {
                    break;
                }
                total += count;
            }
            return total;
        } finally {
            dataSource.close();
        }
    }
}
