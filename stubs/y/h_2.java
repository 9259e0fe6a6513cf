// Stand-in for media3's DefaultDrmSessionManager (obfuscated as y.h_2, Builder as h_2.b_2:
// e = setUuidAndExoMediaDrmProvider, b = setMultiSession, c = setPlayClearSamplesWithoutKeys,
// d = setUseDrmSessionsForClearContent, a = build). H = setMode, A() = whether sessions are open.
// Acquiring a session opens it on the ExoMediaDrm; mode 0 without a key set id, and mode 2, run a
// key request (streaming or offline) through the MediaDrmCallback on a request thread; mode 0 or
// 1 with a key set id restores those keys. The outcome goes to the session's event dispatcher.
package y;

import android.os.Looper;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import v.v3_2;

public final class h_2 implements u_2 {
    public static final int MODE_DOWNLOAD = 2;

    private final UUID uuid;
    private final a0_2.c_2 exoMediaDrmProvider;
    private final l0_2 callback;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private a0_2 exoMediaDrm;
    private int mode;
    private byte[] offlineLicenseKeySetId;

    private h_2(UUID uuid, a0_2.c_2 exoMediaDrmProvider, l0_2 callback) {
        this.uuid = uuid;
        this.exoMediaDrmProvider = exoMediaDrmProvider;
        this.callback = callback;
    }

    public void H(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public boolean A() {
        return !sessions.isEmpty();
    }

    @Override
    public synchronized void j() {
        if (exoMediaDrm == null) {
            exoMediaDrm = exoMediaDrmProvider.a(uuid);
        }
    }

    @Override
    public synchronized void a() {
        for (Session session : sessions) {
            exoMediaDrm.closeSession(session.sessionId);
        }
        sessions.clear();
        exoMediaDrm = null;
    }

    @Override
    public void b(Looper playbackLooper, v3_2 playerId) {}

    @Override
    public u_2.b_2 c(t_2.a_2 eventDispatcher, Format format) {
        return () -> {};
    }

    @Override
    public m_2 d(t_2.a_2 eventDispatcher, Format format) {
        if (format.drmInitData == null) {
            return null;
        }
        j();
        Session session = new Session(eventDispatcher);
        sessions.add(session);
        session.open(format.drmInitData);
        return session;
    }

    /** 2 (framework crypto) for encrypted content, 0 (none) for clear content. */
    @Override
    public int e(Format format) {
        return format.drmInitData == null ? 0 : 2;
    }

    private final class Session implements m_2 {
        private final t_2.a_2 eventDispatcher;
        private final byte[] sessionId;
        private volatile byte[] keySetId;

        Session(t_2.a_2 eventDispatcher) {
            this.eventDispatcher = eventDispatcher;
            this.sessionId = exoMediaDrm.openSession();
            this.keySetId = offlineLicenseKeySetId;
        }

        @Override
        public byte[] g() {
            return keySetId;
        }

        void open(DrmInitData drmInitData) {
            if (eventDispatcher != null) {
                eventDispatcher.drmSessionAcquired();
            }
            if (mode != MODE_DOWNLOAD && keySetId != null) {
                exoMediaDrm.restoreKeys(sessionId, keySetId);
                if (eventDispatcher != null) {
                    eventDispatcher.drmKeysRestored();
                }
                return;
            }
            byte[] initData = null;
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                if (drmInitData.get(i).matches(uuid) && drmInitData.get(i).data != null) {
                    initData = drmInitData.get(i).data;
                    break;
                }
            }
            if (initData == null) {
                onError(new IllegalStateException("Media does not support uuid: " + uuid));
                return;
            }
            int keyType = mode == MODE_DOWNLOAD ? a0_2.KEY_TYPE_OFFLINE : a0_2.KEY_TYPE_STREAMING;
            a0_2.a_2 request = exoMediaDrm.getKeyRequest(sessionId, initData, keyType);
            new Thread(() -> {
                try {
                    byte[] response = callback.a(uuid, request);
                    byte[] newKeySetId = exoMediaDrm.provideKeyResponse(sessionId, response);
                    if (newKeySetId != null) {
                        keySetId = newKeySetId;
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.drmKeysLoaded();
                    }
                } catch (Exception e) {
                    onError(e);
                }
            }, "ExoPlayer:DrmRequestHandler").start();
        }

        private void onError(Exception e) {
            if (eventDispatcher != null) {
                eventDispatcher.drmSessionManagerError(e);
            }
        }
    }

    public static final class b_2 {
        private UUID uuid;
        private a0_2.c_2 exoMediaDrmProvider;

        /** setUuidAndExoMediaDrmProvider */
        public b_2 e(UUID uuid, a0_2.c_2 exoMediaDrmProvider) {
            this.uuid = uuid;
            this.exoMediaDrmProvider = exoMediaDrmProvider;
            return this;
        }

        /** setMultiSession: one session per key request either way in this stand-in. */
        public b_2 b(boolean multiSession) {
            return this;
        }

        /** setPlayClearSamplesWithoutKeys: nothing is played in this stand-in. */
        public b_2 c(boolean playClearSamplesWithoutKeys) {
            return this;
        }

        /** setUseDrmSessionsForClearContent: clear content gets no session in this stand-in. */
        public b_2 d(int... useDrmSessionsForClearContentTrackTypes) {
            return this;
        }

        public h_2 a(l0_2 mediaDrmCallback) {
            return new h_2(uuid, exoMediaDrmProvider, mediaDrmCallback);
        }
    }
}
