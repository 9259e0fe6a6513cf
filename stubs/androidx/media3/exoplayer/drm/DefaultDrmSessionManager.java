// Stand-in for media3's DefaultDrmSessionManager and its Builder. hasOpenSessions tells whether
// sessions are open. Acquiring a session opens it on the ExoMediaDrm; MODE_PLAYBACK without a key
// set id, and MODE_DOWNLOAD, run a key request (streaming or offline) through the MediaDrmCallback
// on a request thread; MODE_PLAYBACK or MODE_QUERY with a key set id restores those keys. The
// outcome goes to the session's event dispatcher.
package androidx.media3.exoplayer.drm;

import android.os.Looper;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This stub has no MODE_RELEASE, and its sessions cannot be released one by one, unlike media3's
 * reference-counted sessions.
 */
public final class DefaultDrmSessionManager implements DrmSessionManager {
    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;

    private final UUID uuid;
    private final ExoMediaDrm.Provider exoMediaDrmProvider;
    private final MediaDrmCallback callback;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ExoMediaDrm exoMediaDrm;
    private int mode;
    private byte[] offlineLicenseKeySetId;

    private DefaultDrmSessionManager(UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider, MediaDrmCallback callback) {
        this.uuid = uuid;
        this.exoMediaDrmProvider = exoMediaDrmProvider;
        this.callback = callback;
    }

    /**
     * No check is made here, while media3 throws if sessions are open and rejects MODE_QUERY with
     * a null key set id.
     */
    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public boolean hasOpenSessions() {
        return !sessions.isEmpty();
    }

    @Override
    public synchronized void prepare() {
        if (exoMediaDrm == null) {
            exoMediaDrm = exoMediaDrmProvider.acquireExoMediaDrm(uuid);
        }
    }

    /**
     * One call here closes every session and drops the ExoMediaDrm, while media3 counts prepare
     * calls and releases only once release calls have matched them.
     */
    @Override
    public synchronized void release() {
        for (Session session : sessions) {
            exoMediaDrm.closeSession(session.sessionId);
        }
        sessions.clear();
        exoMediaDrm = null;
    }

    @Override
    public void setPlayer(Looper playbackLooper, PlayerId playerId) {}

    @Override
    public DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        return () -> {};
    }

    /**
     * Prepare is called here when needed, while media3 throws unless prepare and setPlayer came
     * first.
     */
    @Override
    public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        if (format.drmInitData == null) {
            return null;
        }
        prepare();
        Session session = new Session(eventDispatcher);
        sessions.add(session);
        session.open(format.drmInitData);
        return session;
    }

    /** 2 (framework crypto) for encrypted content, 0 (none) for clear content. */
    @Override
    public int getCryptoType(Format format) {
        // Encrypted content gets 2 here even without data for this scheme, where media3 answers 1
        // (unsupported).
        return format.drmInitData == null ? 0 : 2;
    }

    private final class Session implements DrmSession {
        private final DrmSessionEventListener.EventDispatcher eventDispatcher;
        private final byte[] sessionId;
        private volatile byte[] keySetId;

        Session(DrmSessionEventListener.EventDispatcher eventDispatcher) {
            this.eventDispatcher = eventDispatcher;
            this.sessionId = exoMediaDrm.openSession();
            this.keySetId = offlineLicenseKeySetId;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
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
            int keyType = mode == MODE_DOWNLOAD ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
            ExoMediaDrm.KeyRequest request = exoMediaDrm.getKeyRequest(sessionId, initData, keyType);
            new Thread(() -> {
                try {
                    byte[] response = callback.executeKeyRequest(uuid, request);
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

    public static final class Builder {
        private UUID uuid;
        private ExoMediaDrm.Provider exoMediaDrmProvider;

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider) {
            this.uuid = uuid;
            this.exoMediaDrmProvider = exoMediaDrmProvider;
            return this;
        }

        /** One session per key request either way in this stand-in. */
        public Builder setMultiSession(boolean multiSession) {
            return this;
        }

        /** Nothing is played in this stand-in. */
        public Builder setPlayClearSamplesWithoutKeys(boolean playClearSamplesWithoutKeys) {
            return this;
        }

        /** Clear content gets no session in this stand-in. */
        public Builder setUseDrmSessionsForClearContent(int... useDrmSessionsForClearContentTrackTypes) {
            return this;
        }

        public DefaultDrmSessionManager build(MediaDrmCallback mediaDrmCallback) {
            return new DefaultDrmSessionManager(uuid, exoMediaDrmProvider, mediaDrmCallback);
        }
    }
}
