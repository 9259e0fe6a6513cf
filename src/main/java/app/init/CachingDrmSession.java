package app.init;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.source.MediaSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger2;

/**
 * On API 29+ it chooses between a cached key set and a fresh fetch per key id before delegating.
 * Below API 29, acquireSession forwards straight to the delegate.
 */
public class CachingDrmSession implements DrmSessionManager {

    private final DefaultDrmSessionManager delegate;
    /**
     * True while one acquisition is in progress. It is cleared by every listener callback and by
     * release().
     */
    private final AtomicBoolean acquiring = new AtomicBoolean(false);
    private final DrmSessionEventListener eventListener;
    private final Handler eventHandler;
    private Handler handler;
    DrmSession session;

    private boolean cacheOnly;
    private String licenseId;

    public CachingDrmSession(MediaItem.DrmConfiguration drmConfiguration, HttpMediaDrmCallback callback, Handler eventHandler, boolean cacheOnly) {
        this.eventHandler = eventHandler;
        this.cacheOnly = cacheOnly;
        // Every callback clears acquiring. Keys loaded and keys restored also schedule storing the
        // key set, and an error drops the stored entry.
        this.eventListener = new DrmSessionEventListener() {
            @Override
            public void onDrmSessionAcquired(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                DrmSessionEventListener.super.onDrmSessionAcquired(windowIndex, mediaPeriodId);
                acquiring.set(false);
            }


            @Override
            public void onDrmKeysLoaded(int windowIndex,  MediaSource.MediaPeriodId mediaPeriodId) {
                DrmSessionEventListener.super.onDrmKeysLoaded(windowIndex, mediaPeriodId);
                postStoreLicense();
                acquiring.set(false);
            }
            @Override
            public void onDrmSessionManagerError(int windowIndex,  MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
                DrmSessionEventListener.super.onDrmSessionManagerError(windowIndex, mediaPeriodId, error);
                Logger2.error("Caching drm Error");
                removeLicense();
                acquiring.set(false);
            }
            @Override
            public void onDrmKeysRestored(int windowIndex,  MediaSource.MediaPeriodId mediaPeriodId) {
                postStoreLicense();
                acquiring.set(false);
            }
        };

        // Built the same way as the plain manager in CachingLicenseHelper.
        this.delegate = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(drmConfiguration.scheme, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(drmConfiguration.multiSession)
                .setPlayClearSamplesWithoutKeys(drmConfiguration.playClearContentWithoutKey)
                .setUseDrmSessionsForClearContent(com.google.common.primitives.Ints.toArray(drmConfiguration.forcedSessionTrackTypes))
                .build(callback);

        // Below API 29 the mode is set once when the session manager is created
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            delegate.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, null);
        }
    }

    public void removeLicense() {
        if (licenseId != null) {
            DrmLicenseStorage.getInstance().removeLicense(licenseId);
        }
    }
    /**
     * Runs on the playback looper. Before setPlayer has supplied a looper, the request is dropped without
     * notice.
     */
    public void postStoreLicense() {
        if (handler != null) {
            handler.post(this::storeOfflineLicense);
        }
    }

    /**
     * Uses only the first scheme entry matching C.COMMON_PSSH_UUID that has data. Bytes 32 to 47 become the id:
     * 24 bytes are skipped, one int is read and discarded, then 4 more are skipped. Data shorter
     * than 48 bytes makes these reads throw.
     */
    String extractKeyId(Format format) {
        if (format.drmInitData == null) {
            return null;
        }

        for (int i = 0; i < format.drmInitData.schemeDataCount; i++) {
            if (!format.drmInitData.get(i).matches(C.COMMON_PSSH_UUID)) {
                continue;
            }

            byte[] data = format.drmInitData.get(i).data;
            if (data == null) {
                continue;
            }

            ByteBuffer psshBoxBuffer = ByteBuffer.wrap(data);
            psshBoxBuffer.order(ByteOrder.BIG_ENDIAN);
            ((Buffer) psshBoxBuffer).position(psshBoxBuffer.position() + 4 + 16 + 4);
            psshBoxBuffer.getInt();
            ((Buffer) psshBoxBuffer).position(psshBoxBuffer.position() + 4);

            // The 16 bytes read here become the license id
            byte[] widevinePsshData = new byte[16];
            psshBoxBuffer.get(widevinePsshData);
            // Read big-endian as two longs. UUID.toString gives lowercase hyphenated text, the
            // same form HttpMediaDrmCallback extracts.
            ByteBuffer buffer = ByteBuffer.wrap(widevinePsshData);
            long mostSignificantBits = buffer.getLong();
            long leastSignificantBits = buffer.getLong();
            UUID uuid = new UUID(mostSignificantBits, leastSignificantBits);
            return uuid.toString();
        }

        return null;
    }




    /**
     * The bytes are kept only if a persistent entry for licenseId already exists.
     */
    private void storeOfflineLicense() {
        byte[] keySetId;
        keySetId = session.getOfflineLicenseKeySetId();
        if (keySetId != null) {
            Logger2.debug( "Storing downloaded offline license");

            DrmLicenseStorage.getInstance().updateLicenseBytes(licenseId, keySetId);
        } else {
            Logger2.debug( "Failed to download offline license");
        }
    }

    @Override
    public final void release() {
        acquiring.set(false);
        delegate.release();
    }

    @Override
    public void setPlayer(Looper playbackLooper, PlayerId playerId) {
        // postStoreLicense posts to this handler.
        this.handler = new Handler(playbackLooper);
        delegate.setPlayer(playbackLooper, playerId);
    }

    @Override
    public DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // The listener is registered only on API 29+, where acquireSession does the caching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && eventDispatcher != null) {
            eventDispatcher.addEventListener(eventHandler, eventListener);
        }
        return delegate.preacquireSession(eventDispatcher, format);
    }


    @Override
    public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return delegate.acquireSession(eventDispatcher, format);
        }
        // Only the call that flips acquiring from false looks up the cache. Calls made while it is
        // set go straight to the delegate.
        if (acquiring.getAndSet(true)) {
            return delegate.acquireSession(eventDispatcher, format);
        }
        // Without a key id nothing is cached, but the session is still recorded.
        licenseId = extractKeyId(format);
        if (licenseId == null) {
            session =  delegate.acquireSession(eventDispatcher, format);
            return session;
        }

        // cacheOnly never uses MODE_PLAYBACK. A missing, empty or expired entry gives MODE_DOWNLOAD
        // without a key set.
        if (cacheOnly) {
            restoreLicenseIfValid();

        } else {
            restoreLicenseOrFetch();
        }
        session =  delegate.acquireSession(eventDispatcher, format);
        return session;

    }

    @Override
    public int getCryptoType(Format format) {
        return delegate.getCryptoType(format);
    }

    void acquireSession(int action, byte[] keySetId) {
        // Arrays.equals treats two nulls as equal, so a null key set with a null session key set id is
        // skipped as well.
        if (session != null && Arrays.equals(session.getOfflineLicenseKeySetId(), keySetId)) return;
        // The mode is left unchanged while the delegate has open sessions.
        if (delegate.hasOpenSessions()) {
            Logger2.error("DRM Session didn't close properly");
            return;
        }
        delegate.setMode(action , keySetId);
    }

    @Override
    public final void prepare()  {
        delegate.prepare();
    }

    /**
     * No entry gives MODE_PLAYBACK. Bytes with a future expiry give MODE_QUERY with those bytes.
     * Bytes that have expired give MODE_DOWNLOAD. No bytes with the persistent flag gives
     * MODE_DOWNLOAD, without it MODE_PLAYBACK.
     */
    void restoreLicenseOrFetch() {
        CachedLicense cachedLicense = DrmLicenseStorage.getInstance().readLicense(licenseId);
        if (cachedLicense != null) {
            if (cachedLicense.getLicenseBytes() != null) {
                ZonedDateTime exp = cachedLicense.getExpiration();

                // Compared in the stored zone. An unparsable date maps to the earliest instant and
                // counts as expired.
                if (cachedLicense.getExpiration().isAfter(ZonedDateTime.now(exp.getZone()))) {
                    Logger2.debug("Cached license found and restored");
                    acquireSession(DefaultDrmSessionManager.MODE_QUERY, cachedLicense.getLicenseBytes());
                } else {
                    acquireSession(DefaultDrmSessionManager.MODE_DOWNLOAD, null);
                }
            } else {
                if (cachedLicense.isPersistent()) {
                    acquireSession(DefaultDrmSessionManager.MODE_DOWNLOAD, null);
                } else {
                    acquireSession(DefaultDrmSessionManager.MODE_PLAYBACK, null);
                }
            }
        } else {
            acquireSession(DefaultDrmSessionManager.MODE_PLAYBACK, null);
        }
    }

    void restoreLicenseIfValid() {
        CachedLicense cachedLicense = DrmLicenseStorage.getInstance().readLicense(licenseId);
        if (cachedLicense != null) {
            if (cachedLicense.getLicenseBytes() != null) {
                ZonedDateTime exp = cachedLicense.getExpiration();

                if (cachedLicense.getExpiration().isAfter(ZonedDateTime.now(exp.getZone()))) {
                    Logger2.debug("Cached license found and restored ");
                    acquireSession(DefaultDrmSessionManager.MODE_QUERY, cachedLicense.getLicenseBytes());
                } else {
                    acquireSession(DefaultDrmSessionManager.MODE_DOWNLOAD, null);
                }
            } else {
                acquireSession(DefaultDrmSessionManager.MODE_DOWNLOAD, null);

            }
        } else {
            acquireSession(DefaultDrmSessionManager.MODE_DOWNLOAD, null);

        }
    }

}
