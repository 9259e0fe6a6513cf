/*
 * Checks PlaybackDebugListener, which turns player analytics into PlayerCallback calls, log lines
 * and track data in AppConfig. One test plays a missing stream through a real ExoPlayer against a
 * local server. It idles the main looper until onStreamNotFound arrives, then inspects the log
 * captured by ShadowLog. The other tests call the listener's methods directly with hand-built
 * errors and formats.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import app.init.CachingLicenseHelper;
import app.init.CachingMode;
import app.log.Logger2;
import callbacks.PlayerEventHandler;
import player.PlayerCallback;
import player.media.DrmMediaSourceBuilder;

import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpServer;

import java.io.EOFException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackDebugListenerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Names of the callback methods called, in call order; the first test compares it with exactly
	 * one entry.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private final PlayerCallback callback = new PlayerCallback() {
		@Override public void onStreamNotFound() { calls.add("notFound"); }
		@Override public void onPlaybackFailure() { calls.add("failure"); }
		@Override public void onAudioOutputError() { calls.add("audioOutput"); }
		@Override public void onAudioUnderrun() { calls.add("underrun"); }
	};

	/** Debug lines pass while log upload is on. */
	@Before
	public void enableDebugLogging() {
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		// The upload end time lies one hour (3,600,000 ms) ahead of now, written in the pattern
		// and default locale shown.
		DeviceUtils.putSetting(app, "cfg.log.upload.endtime", endFormat.format(new Date(System.currentTimeMillis() + 3_600_000)), 1);
		DeviceUtils.putSetting(app, "cfg.log.upload.address", "http://127.0.0.1:9/api/logs", 1);
		// Address and serial number are stored in the same settings before Logger2.init is called.
		DeviceUtils.putSetting(app, "const.hw.serialnumber", "SN-PLAYER-1", 1);
		Logger2.init(app);
	}

	private static List<String> logLines() {
		// Messages of every android.util.Log call captured by Robolectric, with tags dropped.
		return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void missingStreamThroughThePlayerCallsOnStreamNotFoundAndLogsEvents() throws Exception {
		// A server without handlers answers every path with 404.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		// Passed to the DRM source builder, and released in finally together with the player and
		// server.
		CachingLicenseHelper licenseHelper = new CachingLicenseHelper(CachingMode.NoCaching);
		ExoPlayer player = new ExoPlayer.Builder(app)
				.setLoadControl(new SwitchableLoadControl(50000, 50000, 2500, 5000))
				.setTrackSelector(new DefaultTrackSelector(app))
				.setAudioProcessors(new DownmixAudioProcessor())
				.build();
		try {
			player.addAnalyticsListener(new PlaybackDebugListener(callback));
			player.addListener(new PlayerEventLogger(new PlayerEventHandler() { }));
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// Both the media and the license URL point at the handlerless server, so the media
			// request gets 404.
			player.setMediaSource(new DrmMediaSourceBuilder(Uri.parse(base + "/vod/missing.mp4"), C.WIDEVINE_UUID, ImmutableMap.of(),
					false, false, Uri.parse(base + "/api/drm/license"), false, new DefaultDataSource.Factory(app), licenseHelper).build());
			player.prepare();
			// Right after prepare the player is buffering; the error arrives later through the
			// main looper.
			assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
			// Up to 500 rounds of 10 ms, about five seconds.
			for (int i = 0; i < 500 && !calls.contains("notFound"); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// The 404 yields exactly one onStreamNotFound and no failure call, and leaves the
			// player idle.
			assertEquals(Collections.singletonList("notFound"), calls);
			assertEquals(Player.STATE_IDLE, player.getPlaybackState());
			List<String> lines = logLines();
			// Lines follow the shapes PlayerError: [code] NAME and Player event: [number] NAME.
			assertTrue(lines.contains("PlayerError: [2004] ERROR_CODE_IO_BAD_HTTP_STATUS"));
			assertTrue(lines.contains("Player event: [10] EVENT_PLAYER_ERROR"));
			assertTrue(lines.contains("Player event: [4] EVENT_PLAYBACK_STATE_CHANGED"));
			// Loading and media item events are silenced.
			assertFalse(lines.stream().anyMatch(line -> line.startsWith("Player event: [3]") || line.startsWith("Player event: [1]")));
		} finally {
			player.release();
			licenseHelper.release();
			server.stop(0);
		}
	}

	@Test
	public void playerErrorsAndLoadErrorsReachTheCallbackByTheirRules() throws Exception {
		PlaybackDebugListener listener = new PlaybackDebugListener(callback);
		AnalyticsListener.EventTime time = new AnalyticsListener.EventTime(0, 0);
		// The four errors differ in code and in the message of their cause, or lack of one. Only
		// two of them lead to onPlaybackFailure; the test checks the count, not which two.
		listener.onPlayerError(time, new PlaybackException("runtime check", null, 1004));
		listener.onPlayerError(time, new PlaybackException("drm", new IllegalStateException("Crypto key not available"), 1000));
		listener.onPlayerError(time, new PlaybackException("other", new IllegalStateException("Decoder gone"), 1000));
		listener.onPlayerError(time, new PlaybackException("no cause", null, 1000));
		assertEquals(2, Collections.frequency(calls, "failure"));

		DataSpec dataSpec = new DataSpec.Builder().setUri(Uri.parse("http://127.0.0.1:9/a.mpd")).build();
		// The load infos are null here. Neither a 500 nor a 404 whose cause is an EOFException
		// leads to onStreamNotFound.
		listener.onLoadError(time, null, null, new InvalidResponseCodeException(500, "Server Error", Collections.emptyMap(), dataSpec, new byte[0]), false);
		InvalidResponseCodeException endOfStream = new InvalidResponseCodeException(404, "Not Found", Collections.emptyMap(), dataSpec, new byte[0]);
		endOfStream.initCause(new EOFException());
		listener.onLoadError(time, null, null, endOfStream, false);
		assertFalse(calls.contains("notFound"));
	}

	@Test
	public void formatChangesStoreTrackJsonInAppConfig() throws Exception {
		PlaybackDebugListener listener = new PlaybackDebugListener(callback);
		AnalyticsListener.EventTime time = new AnalyticsListener.EventTime(0, 0);
		// The audio id 1/track_id=5 is stored as 5, with type 0, the language and the channel
		// count, in the JSON from AppConfig.getUserData.
		listener.onAudioInputFormatChanged(time, new Format.Builder().setId("1/track_id=5").setLanguage("lit")
				.setCodecs("ac-3").setChannelCount(6).build(), null);
		JSONObject audio = AppConfig.getInstance().getUserData();
		assertEquals("5", audio.getString("id"));
		assertEquals(0, audio.getInt("type"));
		assertEquals("lit", audio.getString("language"));
		assertEquals(6, audio.getInt("channels"));

		// The video format lands in AppConfig.getConfig with type 1, its id kept as v1, plus its
		// size and frame rate.
		listener.onVideoInputFormatChanged(time, new Format.Builder().setId("v1").setCodecs("avc1.640028")
				.setWidth(1920).setHeight(1080).setFrameRate(50f).build(), null);
		JSONObject video = AppConfig.getInstance().getConfig();
		assertEquals("v1", video.getString("id"));
		assertEquals(1, video.getInt("type"));
		assertEquals(1920, video.getInt("resolutionX"));
		assertEquals(1080, video.getInt("resolutionY"));
		assertEquals(50.0, video.getDouble("frameRate"), 0.001);
	}
}
