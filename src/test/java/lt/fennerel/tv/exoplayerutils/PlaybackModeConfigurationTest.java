/*
 * Checks the device-rule and latency-switch objects that DeviceUtils parses from JSON.
 * PlaybackModeConfiguration.isOptionDisabled takes a flag choosing hardware (true) or software
 * (false) rules, a rule list, and the device's manufacturer, model, OS version and build, and
 * reports whether a rule matches. LatencySwitch decides from a live-offset threshold when to leave
 * low latency, and both parsers return null on bad input.
 */
package lt.fennerel.tv.exoplayerutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import lt.fennerel.tv.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackModeConfigurationTest {

	@Test
	public void deviceRulesFromJsonDisableOptions() {
		PlaybackModeConfiguration configuration = DeviceUtils.parsePlaybackModeConfiguration(
				"{\"disableTunneledPlaybackRules\":[{\"playbackMode\":\"HARDWARE\",\"manufacturer\":\"sam\",\"model\":\"^qe\"}],"
				+ "\"forcePlayerReleaseRules\":[{\"playbackMode\":\"software\"},{\"playbackMode\":\"software\",\"manufacturer\":\"(\"},"
				+ "{\"playbackMode\":\"software\",\"manufacturer\":\"amlogic\",\"osVersion\":\"^11\",\"buildVersion\":\"\"}]}");
		// Rule fields act as patterns matched without regard to case and not against the whole
		// string: "sam" is found in Samsung and "^qe" at the start of QE55Q80.
		assertTrue(configuration.isOptionDisabled(true, configuration.getDisableTunneledPlaybackRules(), "Samsung", "QE55Q80", "12", "b1"));
		// Same device, but the rule is for HARDWARE and the flag says software, so the rule does
		// not apply.
		assertFalse(configuration.isOptionDisabled(false, configuration.getDisableTunneledPlaybackRules(), "Samsung", "QE55Q80", "12", "b1"));
		// Model UE55 fails "^qe".
		assertFalse(configuration.isOptionDisabled(true, configuration.getDisableTunneledPlaybackRules(), "Samsung", "UE55", "12", "b1"));
		// A rule without manufacturer and one with a bad pattern are skipped; the third matches.
		assertTrue(configuration.isOptionDisabled(false, configuration.getForcePlayerReleaseRules(), "Amlogic", "X", "11.0", "any"));
		// OS version "12" fails "^11", while "11.0" above passes. The rule's empty buildVersion
		// pattern does not stop a match.
		assertFalse(configuration.isOptionDisabled(false, configuration.getForcePlayerReleaseRules(), "Amlogic", "X", "12", "any"));
		assertFalse(configuration.isOptionDisabled(true, Collections.emptyList(), "Amlogic", "X", "11", "any"));
		// Truncated JSON yields null, not an exception.
		assertNull(DeviceUtils.parsePlaybackModeConfiguration("{\"disableTunneledPlaybackRules\":"));
	}

	@Test
	public void latencySwitchFromJson() {
		// The threshold is exclusive: 5001 ms switches and 5000 ms does not.
		LatencySwitch latencySwitch = DeviceUtils.parseLatencySwitch("{\"enabled\":true,\"liveOffsetThresholdInMs\":5000}");
		assertTrue(latencySwitch.shouldSwitchFromLowLatency(5001));
		assertFalse(latencySwitch.shouldSwitchFromLowLatency(5000));
		// Missing fields keep the defaults: disabled, 30 s.
		LatencySwitch defaults = DeviceUtils.parseLatencySwitch("{}");
		assertFalse(defaults.shouldSwitchFromLowLatency(60000));
		defaults.setEnabled(true);
		assertTrue(defaults.shouldSwitchFromLowLatency(30001));
		// Both empty input and a JSON array in place of an object yield null.
		assertNull(DeviceUtils.parseLatencySwitch(""));
		assertNull(DeviceUtils.parseLatencySwitch("[1]"));
	}
}
