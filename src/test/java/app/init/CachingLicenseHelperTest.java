/*
 * Robolectric tests of CachingLicenseHelper and CachingDrmSession over a freshly opened
 * DrmLicenseStorage. The first test runs a real licence request for each CachingMode against a
 * StandInBackend that refuses it. It checks which DrmSessionManager type each mode gets, that the
 * refusal reaches listeners as MediaDrmCallbackException, and that only the non-caching manager
 * leaves the stored entry in place. The second test writes CachedLicense entries by hand and,
 * through an overridden acquireSession, records which mode and key-set id CachingDrmSession
 * chooses for each entry.
 */
package app.init;

import static androidx.media3.exoplayer.drm.DefaultDrmSessionManager.MODE_DOWNLOAD;
import static androidx.media3.exoplayer.drm.DefaultDrmSessionManager.MODE_PLAYBACK;
import static androidx.media3.exoplayer.drm.DefaultDrmSessionManager.MODE_QUERY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableMap;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: these jobs need none of the app's start-up (DrmLicenseStorage is set up here).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachingLicenseHelperTest {
    private DrmLicenseStorage storage;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // Resets the storage singleton so entries from an earlier test are not seen.
        storage = DrmTestSupport.freshStorage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    private static MediaItem item(String licenseUri) {
        // The DRM configuration carries the licence URL and a PortalId request header; between
        // uses, only the licence URL changes.
        return new MediaItem.Builder()
                .setUri(Uri.parse("http://127.0.0.1/live/manifest.mpd"))
                .setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                        .setLicenseUri(Uri.parse(licenseUri))
                        .setLicenseRequestHeaders(ImmutableMap.of("PortalId", "portal-7"))
                        .build())
                .build();
    }

    /**
     * Job 1: every caching mode sends the licence request to the backend, which refuses it; the
     * refusal arrives as MediaDrmCallbackException, and the caching sessions drop their entry.
     */
    @Test
    public void licenceRequestForEachCachingMode() throws Exception {
        backend = StandInBackend.start(0, 0);
        // Licence requests go to the backend's HTTP port on the loopback address.
        MediaItem item = item("http://127.0.0.1:" + backend.httpPort() + "/api/drm/license");

        for (CachingMode mode : CachingMode.values()) {
            UUID keyId = UUID.randomUUID();
            // A stored entry for a fresh key id, valid for a day, lets the test see whether the
            // refusal removes it.
            storage.storeLicense(keyId.toString(), "", ZonedDateTime.now().plusDays(1).toString(), true);
            CachingLicenseHelper helper = new CachingLicenseHelper(mode);
            DrmSessionManager manager = helper.get(item);
            // NoCaching gets the library's DefaultDrmSessionManager, and every other mode gets a
            // CachingDrmSession.
            assertEquals(mode == CachingMode.NoCaching, manager instanceof DefaultDrmSessionManager);
            assertEquals(mode != CachingMode.NoCaching, manager instanceof CachingDrmSession);

            BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
            DrmSessionEventListener.EventDispatcher dispatcher = new DrmSessionEventListener.EventDispatcher();
            // prepare and setPlayer must come before sessions are preacquired or acquired, as the
            // DrmSessionManager contract requires.
            manager.prepare();
            manager.setPlayer(Looper.getMainLooper(), new PlayerId());
            // The format includes a Widevine PSSH box for the key id, so the session has data to
            // build a request from.
            manager.preacquireSession(dispatcher, DrmTestSupport.format(keyId, true));
            // Added after the session's own listener, so this one is told last.
            dispatcher.addEventListener(helper.handler, new DrmSessionEventListener() {
                @Override
                public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
                    errors.add(error);
                }
            });
            // Acquiring starts the key request, and its refusal comes back through the dispatcher
            // to the listener above.
            assertNotNull(manager.acquireSession(dispatcher, DrmTestSupport.format(keyId, true)));

            // Waits up to 10 s for the dispatcher to report the error.
            Exception error = errors.poll(10, TimeUnit.SECONDS);
            assertTrue(mode + ": " + error, error instanceof MediaDrmCallbackException);
            // Only NoCaching keeps the entry; the caching modes remove it after the refusal.
            assertEquals(mode == CachingMode.NoCaching, storage.readLicense(keyId.toString()) != null);
            helper.release();
        }
        // Across the loop the backend must have logged exactly three licence requests.
        assertEquals(3, backend.received("licence").size());

        // An item without DRM gets the manager for clear content.
        MediaItem clear = new MediaItem.Builder().setUri(Uri.parse("http://127.0.0.1/a.mp4")).build();
        // An item with no DRM configuration gets DRM_UNSUPPORTED, here in CachingSupported mode.
        assertSame(DrmSessionManager.DRM_UNSUPPORTED, new CachingLicenseHelper(CachingMode.CachingSupported).get(clear));
    }

    /** The mode CachingDrmSession asks for, from what DrmLicenseStorage holds for the key id. */
    @Test
    public void modeFromStoredLicence() throws Exception {
        byte[] keySet = {1, 2, 3, 4};
        // Key-set bytes are kept as NO_WRAP Base64 text inside CachedLicense.
        String bytes = Base64.encodeToString(keySet, Base64.NO_WRAP);
        String future = ZonedDateTime.now().plusDays(1).toString();
        // One minute in the past, so an entry with this date counts as expired.
        String past = ZonedDateTime.now().minusMinutes(1).toString();

        // Each row gives cacheOnly, the stored entry, the expected mode and the expected key-set
        // id. With no entry, the session fetches online for playback.
        assertMode(false, null, MODE_PLAYBACK, null);
        // An unexpired entry with key-set bytes is queried with those same bytes.
        assertMode(false, new CachedLicense(bytes, future, true), MODE_QUERY, keySet);
        // An expired or unparseable date, or a persistent entry without key-set bytes, leads to
        // MODE_DOWNLOAD with no key set.
        assertMode(false, new CachedLicense(bytes, past, true), MODE_DOWNLOAD, null);
        assertMode(false, new CachedLicense(bytes, "not a date", true), MODE_DOWNLOAD, null);
        assertMode(false, new CachedLicense("", future, true), MODE_DOWNLOAD, null);
        // A non-persistent entry without key-set bytes falls back to MODE_PLAYBACK.
        assertMode(false, new CachedLicense("", future, false), MODE_PLAYBACK, null);
        // Cache only never fetches for playback.
        assertMode(true, null, MODE_DOWNLOAD, null);
        // With cacheOnly, a non-persistent entry without bytes still downloads, and stored bytes
        // are queried even when the entry is not persistent.
        assertMode(true, new CachedLicense("", future, false), MODE_DOWNLOAD, null);
        assertMode(true, new CachedLicense(bytes, future, false), MODE_QUERY, keySet);
    }

    private void assertMode(boolean cacheOnly, CachedLicense stored, int mode, byte[] keySet) {
        // A fresh key id per call keeps each row's stored entry apart.
        UUID keyId = UUID.randomUUID();
        if (stored != null) {
            // Writes the entry's JSON straight into the storage's preferences under the key id;
            // commit makes it readable before the session looks it up.
            storage.getPrefs().edit().putString(keyId.toString(), stored.toJson()).commit();
        }
        List<Object[]> asked = new ArrayList<>();
        MediaItem.DrmConfiguration config = item("http://127.0.0.1:9/licence").localConfiguration.drmConfiguration;
        CachingDrmSession session = new CachingDrmSession(config, new HttpMediaDrmCallback(null, false, null),
                new android.os.Handler(Looper.getMainLooper()), cacheOnly) {
            @Override
            void acquireSession(int action, byte[] keySetId) {
                asked.add(new Object[] {action, keySetId});
            }
        };
        session.prepare();
        // No Widevine data: the delegate's session fails at once, without a request.
        session.acquireSession(null, DrmTestSupport.format(keyId, false));
        // One acquire leads to exactly one decision.
        assertEquals(1, asked.size());
        assertEquals(mode, asked.get(0)[0]);
        assertArrayEquals(keySet, (byte[]) asked.get(0)[1]);
    }
}
