package app.init;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.s_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import v.v3_2;

import y.i0_2;
import y.m_2;
import y.t_2;
import y.u_2;

import app.log.Logger2;

/**
 * On API 29+ it chooses between a cached key set and a fresh fetch per key id before delegating.
 * Below API 29, d forwards straight to the delegate.
 */
public class CachingDrmSession implements u_2 {

    private final y.h_2 delegate;
    /**
     * True while one acquisition is in progress. It is cleared by every listener callback and by
     * a().
     */
    private final AtomicBoolean acquiring = new AtomicBoolean(false);
    private final t_2 eventListener;
    private final Handler eventHandler;
    private Handler handler;
    m_2 session;

    private boolean cacheOnly;
    private String licenseId;

    public CachingDrmSession(MediaItem.DrmConfiguration drmConfiguration, HttpMediaDrmCallback callback, Handler eventHandler, boolean cacheOnly) {
        this.eventHandler = eventHandler;
        this.cacheOnly = cacheOnly;
        // Every callback clears acquiring. b0 and G also schedule storing the key set, and o0
        // drops the stored entry.
        this.eventListener = new t_2() {
            @Override
            public void m0(int windowIndex, s_2.b_2 mediaPeriodId) {
                t_2.super.m0(windowIndex, mediaPeriodId);
                acquiring.set(false);
            }


            @Override
            public void b0(int windowIndex,  s_2.b_2 mediaPeriodId) {
                t_2.super.b0(windowIndex, mediaPeriodId);
                postStoreLicense();
                acquiring.set(false);
            }
            @Override
            public void o0(int windowIndex,  s_2.b_2 mediaPeriodId, Exception error) {
                t_2.super.o0(windowIndex, mediaPeriodId, error);
                Logger2.error("Caching drm Error");
                removeLicense();
                acquiring.set(false);
            }
            @Override
            public void G(int windowIndex,  s_2.b_2 mediaPeriodId) {
                postStoreLicense();
                acquiring.set(false);
            }
        };

        // Built the same way as the plain manager in CachingLicenseHelper.
        this.delegate = new y.h_2.b_2()
                .e(drmConfiguration.scheme, i0_2.d)
                .b(drmConfiguration.multiSession)
                .c(drmConfiguration.playClearContentWithoutKey)
                .d(com.google.common.primitives.Ints.toArray(drmConfiguration.forcedSessionTrackTypes))
                .a(callback);

        // Below API 29 the mode is set once when the session manager is created
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            delegate.H(0, null);
        }
    }

    public void removeLicense() {
        if (licenseId != null) {
            DrmLicenseStorage.getInstance().removeLicense(licenseId);
        }
    }
    /**
     * Runs on the playback looper. Before b has supplied a looper, the request is dropped without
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
        keySetId = session.g();
        if (keySetId != null) {
            Logger2.debug( "Storing downloaded offline license");

            DrmLicenseStorage.getInstance().updateLicenseBytes(licenseId, keySetId);
        } else {
            Logger2.debug( "Failed to download offline license");
        }
    }

    @Override
    public final void a() {
        acquiring.set(false);
        delegate.a();
    }

    @Override
    public void b(Looper playbackLooper, v3_2 playerId) {
        // postStoreLicense posts to this handler.
        this.handler = new Handler(playbackLooper);
        delegate.b(playbackLooper, playerId);
    }

    @Override
    public u_2.b_2 c(t_2.a_2 eventDispatcher, Format format) {
        // The listener is registered only on API 29+, where d does the caching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && eventDispatcher != null) {
            eventDispatcher.g(eventHandler, eventListener);
        }
        return delegate.c(eventDispatcher, format);
    }


    @Override
    public m_2 d(t_2.a_2 eventDispatcher, Format format) {
        if (Build.VERSION.SDK_INT < 29) {
            return delegate.d(eventDispatcher, format);
        }
        // Only the call that flips acquiring from false looks up the cache. Calls made while it is
        // set go straight to the delegate.
        if (acquiring.getAndSet(true)) {
            return delegate.d(eventDispatcher, format);
        }
        // Without a key id nothing is cached, but the session is still recorded.
        licenseId = extractKeyId(format);
        if (licenseId == null) {
            session =  delegate.d(eventDispatcher, format);
            return session;
        }

        // cacheOnly never uses action 0. A missing, empty or expired entry gives action 2 without
        // a key set.
        if (cacheOnly) {
            restoreLicenseIfValid();

        } else {
            restoreLicenseOrFetch();
        }
        session =  delegate.d(eventDispatcher, format);
        return session;

    }

    @Override
    public int e(Format format) {
        return delegate.e(format);
    }

    void acquireSession(int action, byte[] keySetId) {
        // Arrays.equals treats two nulls as equal, so a null key set with a null session.g() is
        // skipped as well.
        if (session != null && Arrays.equals(session.g(), keySetId)) return;
        // The mode is left unchanged while delegate.A() is true.
        if (delegate.A()) {
            Logger2.error("DRM Session didn't close properly");
            return;
        }
        delegate.H(action , keySetId);
    }

    @Override
    public final void j()  {
        delegate.j();
    }

    /**
     * No entry gives action 0. Bytes with a future expiry give action 1 with those bytes. Bytes
     * that have expired give 2. No bytes with the persistent flag gives 2, without it 0.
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
                    acquireSession(1, cachedLicense.getLicenseBytes());
                } else {
                    acquireSession(2, null);
                }
            } else {
                if (cachedLicense.isPersistent()) {
                    acquireSession(2, null);
                } else {
                    acquireSession(0, null);
                }
            }
        } else {
            acquireSession(0, null);
        }
    }

    void restoreLicenseIfValid() {
        CachedLicense cachedLicense = DrmLicenseStorage.getInstance().readLicense(licenseId);
        if (cachedLicense != null) {
            if (cachedLicense.getLicenseBytes() != null) {
                ZonedDateTime exp = cachedLicense.getExpiration();

                if (cachedLicense.getExpiration().isAfter(ZonedDateTime.now(exp.getZone()))) {
                    Logger2.debug("Cached license found and restored ");
                    acquireSession(1, cachedLicense.getLicenseBytes());
                } else {
                    acquireSession(2, null);
                }
            } else {
                acquireSession(2, null);

            }
        } else {
            acquireSession(2, null);

        }
    }

}
