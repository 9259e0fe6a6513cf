// Stand-in for media3's HlsMediaSource and its Factory: an HLS playlist.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.s_2;

import datasource.StreamDataSource;

public final class HlsMediaSource extends s_2 {

    private HlsMediaSource(MediaItem mediaItem, StreamDataSource.DataSourceFactory dataSourceFactory, y.w_2 drmSessionManagerProvider) {
        super(mediaItem, dataSourceFactory, drmSessionManagerProvider);
    }

    public static final class Factory {
        private final StreamDataSource.DataSourceFactory dataSourceFactory;
        private y.w_2 drmSessionManagerProvider;

        public Factory(StreamDataSource.DataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** setDrmSessionManagerProvider. */
        public Factory b(y.w_2 drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory, drmSessionManagerProvider);
        }
    }
}
