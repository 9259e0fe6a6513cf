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
      parametersBuilder
      .F0(null)
      .D0(null)
      .X(C.TRACK_TYPE_TEXT, false)
      .H0(null)
      .z0(Integer.MAX_VALUE);
    }

  public void applyPreferences(LanguagePreferences preferences, String[] priorityAudioLangs) {
    int maxAudioChannelCount = 2;
      if(priorityAudioLangs != null && priorityAudioLangs.length > 0) {
        parametersBuilder.O(priorityAudioLangs);
      }

      if (preferences == null) return;


      if (preferences.getPreferedAudioLanguages() != null) {
        if(preferences.getPreferedAudioLanguages().length> 0) {
          String[] audioLangs = preferences.getPreferedAudioLanguages();
          parametersBuilder.O(audioLangs);
        }
      }

      if (preferences.getPreferredSubtitleLanguage() != null) {
        if(preferences.getPreferredSubtitleLanguage().isEmpty()) {
          parametersBuilder.X(C.TRACK_TYPE_TEXT, true);
        }else if(preferences.getPreferredSubtitleLanguage().compareTo("-1") == 0) {
          parametersBuilder.X(C.TRACK_TYPE_TEXT, true);
        }else {
          parametersBuilder.X(C.TRACK_TYPE_TEXT,false);
          String[] preferredTextLanguages = preferences.getPreferedSubtitleLanguages();
          parametersBuilder.U(preferredTextLanguages);
        }
      }

      if (preferences.getPreferredAudioChannelCount() != null) {
        int actual = preferences.getPreferedAudioChannelCountAsInt();
        parametersBuilder.z0(actual);
      } else if (preferences.getPreferredAudioFormat() == 0) {
        parametersBuilder.z0(maxAudioChannelCount );
      }

      String[] preferredMime = new String[]{"audio/mp4", "audio/mp4a-latm"};
      if (preferences.getPreferedMimeType() != null) {
        String mimetype = preferences.getPreferedMimeType();
        if (mimetype.toLowerCase().contains("mp4")) {
          parametersBuilder.Q(preferredMime);
        } else {
          parametersBuilder.F0("audio/" + preferences.getPreferedMimeType());
        }
      } else if (Boolean.TRUE.equals(preferences.avoidAC3()))  {
        parametersBuilder.Q(preferredMime);
      }
    }

  public void applyPreferredMimeTypes(String[] preferredMimeTypes) {
    if(preferredMimeTypes == null) return;
    parametersBuilder.Q(preferredMimeTypes);
  }
}
