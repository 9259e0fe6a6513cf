// Stand-in for media3's DrmSessionManager. DRM_UNSUPPORTED is the manager for content without DRM;
// DrmSessionReference is what preacquireSession hands out.
package androidx.media3.exoplayer.drm;

import android.os.Looper;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;

public interface DrmSessionManager {
    DrmSessionManager DRM_UNSUPPORTED = new DrmSessionManager() {
        @Override
        public void release() {}

        @Override
        public void setPlayer(Looper playbackLooper, PlayerId playerId) {}

        @Override
        public DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
            return () -> {};
        }

        @Override
        public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
            return null;
        }

        /** 0 (no crypto) for clear content, 1 (unsupported) for encrypted content. */
        @Override
        public int getCryptoType(Format format) {
            return format.drmInitData == null ? 0 : 1;
        }

        @Override
        public void prepare() {}
    };

    void release();

    void setPlayer(Looper playbackLooper, PlayerId playerId);

    DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format);

    DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format);

    int getCryptoType(Format format);

    void prepare();

    interface DrmSessionReference {
        void release();
    }
}
