// Stand-in for media3's HlsMediaSource and its Factory: an HLS playlist.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;

import androidx.media3.datasource.DataSource;

public final class HlsMediaSource extends MediaSource {

    private HlsMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory, DrmSessionManagerProvider drmSessionManagerProvider) {
        super(mediaItem, dataSourceFactory, drmSessionManagerProvider);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory, drmSessionManagerProvider);
        }
    }
}
