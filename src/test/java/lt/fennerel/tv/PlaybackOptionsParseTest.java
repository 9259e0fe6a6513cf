/*
 * DeviceUtils.parsePlaybackOptions reads only the keys low_latency and pos. Other keys leave low
 * latency unset (false, and null from getLowLatency) and position at -1. Malformed, empty or null
 * input returns null.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackOptionsParseTest {

	@Test
	public void parsesLowLatencyAndPosition() {
		PlaybackOptions options = DeviceUtils.parsePlaybackOptions("{\"low_latency\":true,\"pos\":42}");
		assertTrue(options.isLowLatency());
		assertEquals(42, options.getPosition());
	}

	@Test
	public void defaultsAndBadInput() {
		// The longer spellings isLowLatency and position are ignored, so both fields keep their
		// defaults.
		PlaybackOptions options = DeviceUtils.parsePlaybackOptions("{\"isLowLatency\":true,\"position\":3}");
		assertFalse(options.isLowLatency());
		assertNull(options.getLowLatency());
		assertEquals(-1, options.getPosition());
		assertNull(DeviceUtils.parsePlaybackOptions("{\"pos\": }"));
		assertNull(DeviceUtils.parsePlaybackOptions(""));
		assertNull(DeviceUtils.parsePlaybackOptions(null));
	}
}
