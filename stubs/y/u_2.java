// Stand-in for media3's DrmSessionManager (obfuscated as y.u_2): a = release, b = setPlayer,
// c = preacquireSession, d = acquireSession, e = getCryptoType, j = prepare. u_2.a is the manager
// for content without DRM; u_2.b_2 is the DrmSessionReference that preacquireSession hands out.
package y;

import android.os.Looper;

import androidx.media3.common.Format;

import v.v3_2;

public interface u_2 {
    u_2 a = new u_2() {
        @Override
        public void a() {}

        @Override
        public void b(Looper playbackLooper, v3_2 playerId) {}

        @Override
        public b_2 c(t_2.a_2 eventDispatcher, Format format) {
            return () -> {};
        }

        @Override
        public m_2 d(t_2.a_2 eventDispatcher, Format format) {
            return null;
        }

        /** 0 (no crypto) for clear content, 1 (unsupported) for encrypted content. */
        @Override
        public int e(Format format) {
            return format.drmInitData == null ? 0 : 1;
        }

        @Override
        public void j() {}
    };

    void a();

    void b(Looper playbackLooper, v3_2 playerId);

    b_2 c(t_2.a_2 eventDispatcher, Format format);

    m_2 d(t_2.a_2 eventDispatcher, Format format);

    int e(Format format);

    void j();

    interface b_2 {
        void release();
    }
}
