/*
 * Checks DrmMediaSourceBuilder, which turns a URI, DRM scheme, headers and license URI into a
 * Media3 MediaSource tied to a shared CachingLicenseHelper. The source type comes from the URI's
 * extension unless a MIME type is set. The live configuration depends on the live flag and on
 * whether the content is DASH. A missing license URI or an unsupported type fails at build time.
 */
package player.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.init.CachingLicenseHelper;
import app.init.CachingMode;

import com.google.common.collect.ImmutableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrmMediaSourceBuilderTest {
	private static final Uri LICENSE = Uri.parse("http://127.0.0.1:9/api/drm/license");
	/**
	 * A non-caching helper shared by every builder in a test. It becomes the sources' DRM session
	 * manager provider and is released after each test.
	 */
	private final CachingLicenseHelper helper = new CachingLicenseHelper(CachingMode.NoCaching);

	@After
	public void release() {
		helper.release();
	}

	private DrmMediaSourceBuilder builder(String uri, Uri license, boolean live) {
		// The first test expects these two flags to give multi-session on and clear-content
		// playback without a key off.
		return new DrmMediaSourceBuilder(Uri.parse(uri), C.WIDEVINE_UUID, ImmutableMap.of("PortalId", "7"), true, false,
				license, live, new DefaultDataSource.Factory(RuntimeEnvironment.getApplication()), helper);
	}

	private static MediaItem.LiveConfiguration live(long minOffsetMs) {
		// A 9000 ms target with a chosen minimum, used to see which of the values the builder
		// keeps.
		return new MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(9000).setMinOffsetMs(minOffsetMs).build();
	}

	@Test
	public void buildsDashHlsAndProgressiveSourcesFromUriOrMimeType() {
		MediaSource dash = builder("http://127.0.0.1:9/tv/channel.mpd", LICENSE, false).build();
		assertTrue(dash instanceof DashMediaSource);
		MediaItem item = dash.getMediaItem();
		assertEquals("application/dash+xml", item.localConfiguration.mimeType);
		// A non-live DASH item with no requested offset gets a 30000 ms target.
		assertEquals(30000, item.liveConfiguration.targetOffsetMs);
		MediaItem.DrmConfiguration drm = item.localConfiguration.drmConfiguration;
		assertEquals(C.WIDEVINE_UUID, drm.scheme);
		assertEquals(LICENSE, drm.licenseUri);
		assertEquals("7", drm.licenseRequestHeaders.get("PortalId"));
		assertTrue(drm.multiSession);
		assertFalse(drm.playClearContentWithoutKey);
		// assertSame: the source holds the helper instance itself as its DRM session manager
		// provider.
		assertSame(helper, dash.getDrmSessionManagerProvider());

		// The path has no extension, so only the MIME type selects HLS.
		MediaSource hls = builder("http://127.0.0.1:9/tv/channel", LICENSE, false).setMimeType("application/x-mpegURL").build();
		assertTrue(hls instanceof HlsMediaSource);
		assertEquals("application/x-mpegURL", hls.getMediaItem().localConfiguration.mimeType);

		MediaSource progressive = builder("http://127.0.0.1:9/vod/film.mp4", LICENSE, false).build();
		assertTrue(progressive instanceof ProgressiveMediaSource);
		// A progressive source leaves the MIME type unset.
		assertNull(progressive.getMediaItem().localConfiguration.mimeType);
	}

	@Test
	public void liveConfigurationFollowsLiveFlagAndContentType() {
		// Non-live DASH: the requested offset with the given minimum offset, 30000 when not above 0.
		DashMediaSource dash = (DashMediaSource) builder("http://h/a.mpd", LICENSE, false)
				.setLiveTargetOffsetMs(5000).setLiveConfiguration(live(1000)).build();
		// live(1000) also carries a 9000 ms target, which gives way to the 5000 ms requested one.
		assertEquals(5000, dash.getMediaItem().liveConfiguration.targetOffsetMs);
		assertEquals(1000, dash.getMediaItem().liveConfiguration.minOffsetMs);
		DashMediaSource fallback = (DashMediaSource) builder("http://h/a.mpd", LICENSE, false).setLiveTargetOffsetMs(0).build();
		assertEquals(30000, fallback.getMediaItem().liveConfiguration.targetOffsetMs);

		// Live: the given configuration as it is, or the item's own default.
		MediaItem.LiveConfiguration given = live(2000);
		// assertSame: the very object passed in is kept, its 2000 ms minimum included.
		assertSame(given, builder("http://h/a.mpd", LICENSE, true).setLiveConfiguration(given).build().getMediaItem().liveConfiguration);
		// When live, the requested 5000 ms target is ignored and the default's C.TIME_UNSET
		// remains.
		assertEquals(C.TIME_UNSET, builder("http://h/a.mpd", LICENSE, true).setLiveTargetOffsetMs(5000).build()
				.getMediaItem().liveConfiguration.targetOffsetMs);
		// Non-live, non-DASH: an empty built configuration.
		assertEquals(C.TIME_UNSET, builder("http://h/a.m3u8", LICENSE, false).setLiveTargetOffsetMs(5000).build()
				.getMediaItem().liveConfiguration.targetOffsetMs);
	}

	@Test
	public void rejectsMissingLicenseUriAndUnsupportedType() {
		try {
			// A null license URI fails with IllegalArgumentException.
			builder("http://h/a.mpd", null, false).build();
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("License uri is empty!", e.getMessage());
		}
		try {
			// An .ism/Manifest path is taken as SmoothStreaming, which the builder refuses with
			// IllegalStateException naming C.TYPE_SS.
			builder("http://h/a.ism/Manifest", LICENSE, false).build();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Unsupported type: " + C.TYPE_SS, e.getMessage());
		}
	}
}
