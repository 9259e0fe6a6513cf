/*
 * Checks how TrackPreferenceApplier turns parsed language preferences and an audio priority list
 * into DefaultTrackSelector parameters. Each case builds a fresh selector and wraps the preference
 * JSON in a playback-options document so that DeviceUtils.parsePlaybackOptions yields a
 * LanguagePreferences object. It applies that object with the priority array, then reads back what
 * the applier's builder produces. The cases cover language lists, turning subtitles off, channel
 * caps, preferred audio MIME types and reset.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackPreferenceApplierTest {

	/** As MainActivity does: apply the preferences to the selector's builder, then set it back. */
	private static DefaultTrackSelector.Parameters apply(String languagePreferencesJson, String[] audioPriority) {
		DefaultTrackSelector selector = new DefaultTrackSelector(RuntimeEnvironment.getApplication());
		DefaultTrackSelector.Parameters.Builder builder = selector.buildUponParameters();
		// A null argument passes null preferences, so only the priority array acts; otherwise the
		// fragment is nested under languagePreferences because parsePlaybackOptions reads a whole
		// options object.
		LanguagePreferences preferences = languagePreferencesJson == null ? null
				: DeviceUtils.parsePlaybackOptions("{\"languagePreferences\":" + languagePreferencesJson + "}").getLanguagePreferences();
		TrackPreferenceApplier applier = new TrackPreferenceApplier(builder);
		applier.applyPreferences(preferences, audioPriority);
		selector.setParameters(builder);
		return applier.getParametersBuilder().build();
	}

	@Test
	public void turnsLanguagePreferencesAndAudioPriorityIntoParameters() {
		// With no preferences, the priority array becomes the preferred audio languages in its
		// order, and no channel cap is set (Integer.MAX_VALUE).
		DefaultTrackSelector.Parameters priorityOnly = apply(null, new String[] {"eng", "lit"});
		assertEquals(Arrays.asList("eng", "lit"), priorityOnly.preferredAudioLanguages);
		assertEquals(Integer.MAX_VALUE, priorityOnly.maxAudioChannelCount);

		// Semicolon-separated values split into ordered lists: "en;lt" gives [en, lt]. The
		// priority array [eng] does not show up once a preferred audio language is given.
		DefaultTrackSelector.Parameters parameters = apply("{\"preferredAudioLanguage\":\"en;lt\",\"preferredSubtitleLanguage\":\"lt;en\","
				+ "\"preferredAudioChannelCount\":\"6\",\"preferredAudioTrack\":\"ac3_1\"}", new String[] {"eng"});
		assertEquals(Arrays.asList("en", "lt"), parameters.preferredAudioLanguages);
		assertEquals(Arrays.asList("lt", "en"), parameters.preferredTextLanguages);
		assertFalse(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
		// The count string "6" becomes the cap. The track name "ac3_1" maps to audio/ac3 by its
		// codec part, and "MP4A_2" below maps to the two MP4 audio types whatever its case.
		assertEquals(6, parameters.maxAudioChannelCount);
		assertEquals(Collections.singletonList("audio/ac3"), parameters.preferredAudioMimeTypes);
	}

	@Test
	public void subtitleOffStereoMp4AndAc3Avoidance() {
		DefaultTrackSelector.Parameters parameters = apply("{\"preferredSubtitleLanguage\":\"-1\",\"preferredAudioFormat\":0,"
				+ "\"preferredAudioTrack\":\"MP4A_2\"}", null);
		// A subtitle language of "-1" disables the text track type, and audio format 0 caps audio
		// at two channels.
		assertTrue(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
		assertEquals(2, parameters.maxAudioChannelCount);
		assertEquals(Arrays.asList("audio/mp4", "audio/mp4a-latm"), parameters.preferredAudioMimeTypes);

		// An empty subtitle language also disables text tracks.
		assertTrue(apply("{\"preferredSubtitleLanguage\":\"\"}", null).disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
		// Surround with an unparsable count: no limit. avoidAC3 prefers MP4 audio; unset, nothing.
		DefaultTrackSelector.Parameters surround = apply("{\"preferredAudioFormat\":1,\"preferredAudioChannelCount\":\"x\","
				+ "\"avoidAC3\":true}", null);
		// Format 1 with a count that does not parse leaves the cap at Integer.MAX_VALUE. avoidAC3
		// alone yields the MP4 types, and without it, as the next assertion shows, no MIME
		// preference is set.
		assertEquals(Integer.MAX_VALUE, surround.maxAudioChannelCount);
		assertEquals(Arrays.asList("audio/mp4", "audio/mp4a-latm"), surround.preferredAudioMimeTypes);
		assertTrue(apply("{\"preferredAudioFormat\":1}", null).preferredAudioMimeTypes.isEmpty());
	}

	@Test
	public void resetClearsPreferences() {
		DefaultTrackSelector.Parameters.Builder builder = new DefaultTrackSelector(RuntimeEnvironment.getApplication()).buildUponParameters();
		TrackPreferenceApplier applier = new TrackPreferenceApplier(builder);
		applier.applyPreferences(DeviceUtils.parsePlaybackOptions("{\"languagePreferences\":{\"preferredAudioLanguage\":\"en\","
				+ "\"preferredSubtitleLanguage\":\"-1\",\"preferredAudioTrack\":\"ac3\"}}").getLanguagePreferences(), null);
		// Reset acts on the same builder the preferences were applied to, returning the languages,
		// MIME types, text-track flag and channel cap set above to their defaults.
		applier.resetTrackPreferences();
		DefaultTrackSelector.Parameters parameters = applier.getParametersBuilder().build();
		assertTrue(parameters.preferredAudioLanguages.isEmpty());
		assertTrue(parameters.preferredAudioMimeTypes.isEmpty());
		assertFalse(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
		assertEquals(Integer.MAX_VALUE, parameters.maxAudioChannelCount);
	}
}
