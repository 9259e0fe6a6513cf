package app.init;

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

import v.v3_2;
import y.h_2;
import y.m0_2;
import y.t_2;
import y.u_2;

// A plain Application: these jobs need none of the app's start-up (DrmLicenseStorage is set up here).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachingLicenseHelperTest {
    private DrmLicenseStorage storage;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        storage = DrmTestSupport.freshStorage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    private static MediaItem item(String licenseUri) {
        return new MediaItem.Builder()
                .setUri(Uri.parse("http://127.0.0.1/live/manifest.mpd"))
                .setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                        .setLicenseUri(Uri.parse(licenseUri))
                        .l(ImmutableMap.of("PortalId", "portal-7"))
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
        MediaItem item = item("http://127.0.0.1:" + backend.httpPort() + "/api/drm/license");

        for (CachingMode mode : CachingMode.values()) {
            UUID keyId = UUID.randomUUID();
            storage.storeLicense(keyId.toString(), "", ZonedDateTime.now().plusDays(1).toString(), true);
            CachingLicenseHelper helper = new CachingLicenseHelper(mode);
            u_2 manager = helper.a(item);
            assertEquals(mode == CachingMode.NoCaching, manager instanceof h_2);
            assertEquals(mode != CachingMode.NoCaching, manager instanceof CachingDrmSession);

            BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
            t_2.a_2 dispatcher = new t_2.a_2();
            manager.j();
            manager.b(Looper.getMainLooper(), new v3_2());
            manager.c(dispatcher, DrmTestSupport.format(keyId, true));
            // Added after the session's own listener, so this one is told last.
            dispatcher.g(helper.handler, new t_2() {
                @Override
                public void o0(int windowIndex, androidx.media3.exoplayer.source.s_2.b_2 mediaPeriodId, Exception error) {
                    errors.add(error);
                }
            });
            assertNotNull(manager.d(dispatcher, DrmTestSupport.format(keyId, true)));

            Exception error = errors.poll(10, TimeUnit.SECONDS);
            assertTrue(mode + ": " + error, error instanceof m0_2);
            assertEquals(mode == CachingMode.NoCaching, storage.readLicense(keyId.toString()) != null);
            helper.release();
        }
        assertEquals(3, backend.received("licence").size());

        // An item without DRM gets the manager for clear content.
        MediaItem clear = new MediaItem.Builder().setUri(Uri.parse("http://127.0.0.1/a.mp4")).build();
        assertSame(u_2.a, new CachingLicenseHelper(CachingMode.CachingSupported).a(clear));
    }

    /** The mode CachingDrmSession asks for, from what DrmLicenseStorage holds for the key id. */
    @Test
    public void modeFromStoredLicence() throws Exception {
        byte[] keySet = {1, 2, 3, 4};
        String bytes = Base64.encodeToString(keySet, Base64.NO_WRAP);
        String future = ZonedDateTime.now().plusDays(1).toString();
        String past = ZonedDateTime.now().minusMinutes(1).toString();

        assertMode(false, null, 0, null);
        assertMode(false, new CachedLicense(bytes, future, true), 1, keySet);
        assertMode(false, new CachedLicense(bytes, past, true), 2, null);
        assertMode(false, new CachedLicense(bytes, "not a date", true), 2, null);
        assertMode(false, new CachedLicense("", future, true), 2, null);
        assertMode(false, new CachedLicense("", future, false), 0, null);
        // Cache only never fetches for playback.
        assertMode(true, null, 2, null);
        assertMode(true, new CachedLicense("", future, false), 2, null);
        assertMode(true, new CachedLicense(bytes, future, false), 1, keySet);
    }

    private void assertMode(boolean cacheOnly, CachedLicense stored, int mode, byte[] keySet) {
        UUID keyId = UUID.randomUUID();
        if (stored != null) {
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
        session.j();
        // No Widevine data: the delegate's session fails at once, without a request.
        session.d(null, DrmTestSupport.format(keyId, false));
        assertEquals(1, asked.size());
        assertEquals(mode, asked.get(0)[0]);
        assertArrayEquals(keySet, (byte[]) asked.get(0)[1]);
    }
}
