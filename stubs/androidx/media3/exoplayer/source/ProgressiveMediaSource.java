// Stand-in for media3's ProgressiveMediaSource and its Factory: a single media file.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

import datasource.StreamDataSource;

public final class ProgressiveMediaSource extends MediaSource {

    private ProgressiveMediaSource(MediaItem mediaItem, StreamDataSource.DataSourceFactory dataSourceFactory, DrmSessionManagerProvider drmSessionManagerProvider) {
        super(mediaItem, dataSourceFactory, drmSessionManagerProvider);
    }

    public static final class Factory {
        private final StreamDataSource.DataSourceFactory dataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider;

        public Factory(StreamDataSource.DataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, drmSessionManagerProvider);
        }
    }
}
