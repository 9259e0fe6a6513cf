/*
 * Holds two lists of DeviceRule, one for disabling tunneled playback and one for forcing player
 * release. isOptionDisabled answers whether any rule in a given list matches the current device
 * and playback mode. Matching is a case-insensitive regex search. A rule needs a playback mode and
 * a manufacturer; its model, OS version and build version are checked only when set.
 */
package lt.fennerel.tv.exoplayerutils;

import androidx.annotation.Keep;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lt.fennerel.tv.DeviceUtils;

@Keep
public class PlaybackModeConfiguration {

	/**
	 * Both lists start empty; toString prints N/A for a list that is null or empty.
	 */
	private List<DeviceRule> disableTunneledPlaybackRules = new ArrayList<>();

	private List<DeviceRule> forcePlayerReleaseRules = new ArrayList<>();

	/**
	 * Uses find rather than a full match, so the pattern "sam" matches the subject "samsung". An
	 * invalid pattern or a null subject is logged and counts as no match.
	 */
	private boolean patternMatches(String pattern, String subject) {

		try {
			return Pattern.compile(pattern.toLowerCase(), Pattern.CASE_INSENSITIVE).matcher(subject.toLowerCase()).find();
		} catch (Exception e) {
			Logger2.error("Error checking for playback rule: %s", e.getMessage());
			return false;
		}
	}

	public List<DeviceRule> getDisableTunneledPlaybackRules() {
		return disableTunneledPlaybackRules;
	}

	public List<DeviceRule> getForcePlayerReleaseRules() {
		return forcePlayerReleaseRules;
	}

	/**
	 * Returns true at the first rule that passes every check below, and false for an empty list or
	 * when no rule passes.
	 */
	public boolean isOptionDisabled(boolean hardwarePlayback, List<DeviceRule> deviceRules, String testManufacturer, String testModel, String testOsVersion, String testBuildVersion) {

		if (deviceRules.isEmpty()) {
			return false;
		}

		for (DeviceRule rule : deviceRules) {
			// require playback mode and manufacturer
			if (DeviceUtils.isEmptySequence(rule.getPlaybackMode()) || DeviceUtils.isEmptySequence(rule.getManufacturer())) {
				continue;
			}

			// skip non matching playback modes (from the rules)
			if ((hardwarePlayback && !rule.forHardwarePlayback()) || (!hardwarePlayback && rule.forHardwarePlayback())) {
				continue;
			}

			if (!patternMatches(rule.getManufacturer(), testManufacturer)) {
				continue;
			}

			// optional parameters are only checked when set in the rule
			if (!DeviceUtils.isEmptySequence(rule.getModel()) && !patternMatches(rule.getModel(), testModel)) {
				continue;
			}

			if (!DeviceUtils.isEmptySequence(rule.getOsVersion()) && !patternMatches(rule.getOsVersion(), testOsVersion)) {
				continue;
			}

			if (!DeviceUtils.isEmptySequence(rule.getBuildVersion()) && !patternMatches(rule.getBuildVersion(), testBuildVersion)) {
				continue;
			}

			return true;
		}

		return false;
	}

	public void setDisableTunneledPlaybackRules(List<DeviceRule> disableTunneledPlaybackRules) {
		this.disableTunneledPlaybackRules = disableTunneledPlaybackRules;
	}

	public void setForcePlayerReleaseRules(List<DeviceRule> forcePlayerReleaseRules) {
		this.forcePlayerReleaseRules = forcePlayerReleaseRules;
	}

	@Override
	public String toString() {
		return String.format("PlaybackModeConfiguration: [tunneledPlaybackDisabled: %s, forcePlayerReleaseWhenTunneled: %s]",
			(disableTunneledPlaybackRules != null && !disableTunneledPlaybackRules.isEmpty()) ?
				disableTunneledPlaybackRules.stream().map(DeviceRule::toString).collect(Collectors.joining(", ")) : "N/A",
			(forcePlayerReleaseRules != null && !forcePlayerReleaseRules.isEmpty()) ?
				forcePlayerReleaseRules.stream().map(DeviceRule::toString).collect(Collectors.joining(", ")) : "N/A");
	}
}
