/*
 * Turns user language and audio preferences into track-selection rules by changing a
 * DefaultTrackSelector parameters builder in place; callers build parameters from
 * getParametersBuilder after applying. resetTrackPreferences clears each setting applyPreferences
 * can set, so calling it first keeps earlier choices from leaking into the next apply.
 */
package lt.fennerel.tv;

import androidx.media3.common.C;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public class TrackPreferenceApplier {

    private DefaultTrackSelector.Parameters.Builder parametersBuilder;

    public TrackPreferenceApplier(DefaultTrackSelector.Parameters.Builder parametersBuilder) {
        this.parametersBuilder = parametersBuilder;
    }

    public DefaultTrackSelector.Parameters.Builder getParametersBuilder() {
        return  parametersBuilder;
    }


    public void resetTrackPreferences() {
      // Clearing the single audio language and mime type also clears the list forms set later, and
      // Integer.MAX_VALUE removes the channel cap.
      parametersBuilder
      .setPreferredAudioMimeType(null)
      .setPreferredAudioLanguage(null)
      .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
      .setPreferredTextLanguage(null)
      .setMaxAudioChannelCount(Integer.MAX_VALUE);
    }

  public void applyPreferences(LanguagePreferences preferences, String[] priorityAudioLangs) {
    // Two-channel cap used only when the format is STEREO and no explicit channel count is given.
    int maxAudioChannelCount = 2;
      if(priorityAudioLangs != null && priorityAudioLangs.length > 0) {
        // Applied first, so non-empty preferred languages below replace them; priority {"lt"} with
        // preferences {"en"} ends as {"en"}.
        parametersBuilder.setPreferredAudioLanguages(priorityAudioLangs);
      }

      // With no preferences only the priority languages are applied.
      if (preferences == null) return;


      if (preferences.getPreferedAudioLanguages() != null) {
        if(preferences.getPreferedAudioLanguages().length> 0) {
          parametersBuilder.setPreferredAudioLanguages(preferences.getPreferedAudioLanguages());
        }
      }

      if (preferences.getPreferredSubtitleLanguage() != null) {
        // An empty string or "-1" turns text tracks off; any other value turns them on and uses
        // the plural getter's list.
        if(preferences.getPreferredSubtitleLanguage().isEmpty()) {
          parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
        }else if(preferences.getPreferredSubtitleLanguage().compareTo("-1") == 0) {
          parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
        }else {
          parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT,false);
          String[] preferredTextLanguages = preferences.getPreferedSubtitleLanguages();
          parametersBuilder.setPreferredTextLanguages(preferredTextLanguages);
        }
      }

      if (preferences.getPreferredAudioChannelCount() != null) {
        // An explicit channel count takes precedence over the STEREO format.
        parametersBuilder.setMaxAudioChannelCount(preferences.getPreferedAudioChannelCountAsInt());
      } else if (preferences.getPreferredAudioFormat() == LanguagePreferences.STEREO) {
        parametersBuilder.setMaxAudioChannelCount(maxAudioChannelCount );
      }

      String[] preferredMime = new String[]{"audio/mp4", "audio/mp4a-latm"};
      if (preferences.getPreferedMimeType() != null) {
        String mimetype = preferences.getPreferedMimeType();
        // Any mime type containing "mp4" in any case picks both mp4 audio types; another value is
        // prefixed, so "eac3" becomes "audio/eac3".
        if (mimetype.toLowerCase().contains("mp4")) {
          parametersBuilder.setPreferredAudioMimeTypes(preferredMime);
        } else {
          parametersBuilder.setPreferredAudioMimeType("audio/" + preferences.getPreferedMimeType());
        }
      } else if (Boolean.TRUE.equals(preferences.avoidAC3()))  {
        parametersBuilder.setPreferredAudioMimeTypes(preferredMime);
      }
    }

  public void applyPreferredMimeTypes(String[] preferredMimeTypes) {
    // A null array leaves the builder unchanged.
    if(preferredMimeTypes == null) return;
    parametersBuilder.setPreferredAudioMimeTypes(preferredMimeTypes);
  }
}
