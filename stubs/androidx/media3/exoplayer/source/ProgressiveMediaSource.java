// Stand-in for media3's ProgressiveMediaSource and its Factory: a single media file.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

import datasource.StreamDataSource;

public final class ProgressiveMediaSource extends s_2 {

    private ProgressiveMediaSource(MediaItem mediaItem, StreamDataSource.DataSourceFactory dataSourceFactory, y.w_2 drmSessionManagerProvider) {
        super(mediaItem, dataSourceFactory, drmSessionManagerProvider);
    }

    public static final class Factory {
        private final StreamDataSource.DataSourceFactory dataSourceFactory;
        private y.w_2 drmSessionManagerProvider;

        public Factory(StreamDataSource.DataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** setDrmSessionManagerProvider. */
        public Factory d(y.w_2 drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, drmSessionManagerProvider);
        }
    }
}
