// Stand-in for media3's MediaItem: a media URI with its MIME type, live and DRM configuration
// (values kept and handed back).
package androidx.media3.common;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.UUID;

/**
 * Carries only a URI, a MIME type, two live offsets and some DRM settings, while media3's
 * MediaItem also holds a media id, metadata and clipping, among others.
 */
public final class MediaItem {
    public final LocalConfiguration localConfiguration;
    public final LiveConfiguration liveConfiguration;

    private MediaItem(LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration) {
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
    }

    public static final class Builder {
        private Uri uri;
        private String mimeType;
        private LiveConfiguration liveConfiguration = new LiveConfiguration.Builder().build();
        private DrmConfiguration drmConfiguration;

        public Builder setUri(Uri uri) { this.uri = uri; return this; }
        public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }
        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) { this.liveConfiguration = liveConfiguration; return this; }
        public Builder setDrmConfiguration(DrmConfiguration drmConfiguration) { this.drmConfiguration = drmConfiguration; return this; }

        public MediaItem build() {
            LocalConfiguration local = uri == null ? null : new LocalConfiguration(uri, mimeType, drmConfiguration);
            return new MediaItem(local, liveConfiguration);
        }
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final String mimeType;
        public final DrmConfiguration drmConfiguration;

        private LocalConfiguration(Uri uri, String mimeType, DrmConfiguration drmConfiguration) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.drmConfiguration = drmConfiguration;
        }
    }

    /**
     * Holds only the target and minimum offsets, while media3 also keeps a maximum offset and
     * playback speeds.
     */
    public static final class LiveConfiguration {
        public final long targetOffsetMs;
        public final long minOffsetMs;

        private LiveConfiguration(long targetOffsetMs, long minOffsetMs) {
            this.targetOffsetMs = targetOffsetMs;
            this.minOffsetMs = minOffsetMs;
        }

        public static final class Builder {
            private long targetOffsetMs = C.TIME_UNSET;
            private long minOffsetMs = C.TIME_UNSET;

            public Builder setTargetOffsetMs(long targetOffsetMs) { this.targetOffsetMs = targetOffsetMs; return this; }
            public Builder setMinOffsetMs(long minOffsetMs) { this.minOffsetMs = minOffsetMs; return this; }

            public LiveConfiguration build() {
                return new LiveConfiguration(targetOffsetMs, minOffsetMs);
            }
        }
    }

    public static final class DrmConfiguration {
        public final UUID scheme;
        public final Uri licenseUri;
        public final ImmutableMap<String, String> licenseRequestHeaders;
        public final boolean multiSession;
        public final boolean playClearContentWithoutKey;
        public final boolean forceDefaultLicenseUri;
        public final ImmutableList<Integer> forcedSessionTrackTypes;

        private DrmConfiguration(Builder b) {
            scheme = b.scheme;
            licenseUri = b.licenseUri;
            licenseRequestHeaders = b.licenseRequestHeaders;
            multiSession = b.multiSession;
            playClearContentWithoutKey = b.playClearContentWithoutKey;
            // Always false in this stub, while media3's DrmConfiguration.Builder can set it
            // through setForceDefaultLicenseUri.
            forceDefaultLicenseUri = false;
            // Always empty in this stub, while media3 fills it when sessions are forced for audio
            // and video tracks.
            forcedSessionTrackTypes = ImmutableList.of();
        }

        public static final class Builder {
            private final UUID scheme;
            private Uri licenseUri;
            private ImmutableMap<String, String> licenseRequestHeaders = ImmutableMap.of();
            private boolean multiSession;
            private boolean playClearContentWithoutKey;

            public Builder(UUID scheme) { this.scheme = scheme; }
            public Builder setLicenseUri(Uri licenseUri) { this.licenseUri = licenseUri; return this; }
            public Builder setLicenseRequestHeaders(Map<String, String> headers) { this.licenseRequestHeaders = ImmutableMap.copyOf(headers); return this; }
            public Builder setMultiSession(boolean multiSession) { this.multiSession = multiSession; return this; }
            public Builder setPlayClearContentWithoutKey(boolean playClearContentWithoutKey) { this.playClearContentWithoutKey = playClearContentWithoutKey; return this; }

            public DrmConfiguration build() {
                return new DrmConfiguration(this);
            }
        }
    }
}
