/*
 * Holds audio and subtitle preferences as raw strings and derives parsed forms from them on
 * demand. Language fields hold semicolon-separated lists. The channel count is parsed to an int
 * with a fallback, and the audio track's prefix before an underscore serves as a MIME type. @Keep
 * stops code shrinking from stripping or renaming the class.
 */
package lt.fennerel.tv;

import androidx.annotation.Keep;

@Keep
public class LanguagePreferences {
    /**
     * Values for preferredAudioFormat; toString prints SURROUND for any value other than STEREO.
     */
    public static final int STEREO = 0;
    public static final int SURROUND = 1;
    private int preferredAudioFormat;
    private String preferredAudioLanguage;
    private String preferredAudioChannelCount;
    private String preferredAudioTrack;
    private String preferredSubtitleLanguage;
    /**
     * May be null, and avoidAC3() returns it as is with no default.
     */
    private Boolean avoidAC3;

    private String[] splitToArray(String str) {
        // Null and empty input both give null rather than an empty array; "eng;lit" gives ["eng",
        // "lit"].
        return (str == null || str.isEmpty()) ? null : str.split(";");
    }

    public Boolean avoidAC3() {
        return avoidAC3;
    }

    /**
     * Returns Integer.MAX_VALUE when the count is missing or not a whole number, e.g. "6" gives 6,
     * while "" or "six" gives MAX_VALUE.
     */
    public int getPreferedAudioChannelCountAsInt() {
        if (preferredAudioChannelCount == null || preferredAudioChannelCount.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(preferredAudioChannelCount);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public String[] getPreferedAudioLanguages() {
        return splitToArray(preferredAudioLanguage);
    }

    public String getPreferedMimeType() {
        if (preferredAudioTrack == null || preferredAudioTrack.isEmpty())
            return null;
        // Takes the text before the first underscore, e.g. "audio/ac3_2" gives "audio/ac3"; a
        // value with no underscore comes back whole.
        return preferredAudioTrack.split("_")[0];
    }

    public String[] getPreferedSubtitleLanguages() {
        return splitToArray(preferredSubtitleLanguage);
    }

    public String getPreferredAudioChannelCount() {
        return preferredAudioChannelCount;
    }

    public int getPreferredAudioFormat() {
        return preferredAudioFormat;
    }

    public String getPreferredAudioLanguage() {
        return preferredAudioLanguage;
    }

    public String getPreferredAudioTrack() {
        return preferredAudioTrack;
    }

    public String getPreferredSubtitleLanguage() {
        return preferredSubtitleLanguage;
    }

    public void setAvoidAC3(Boolean avoidAC3) {
        this.avoidAC3 = avoidAC3;
    }

    public void setPreferredAudioChannelCount(String preferredAudioChannelCount) {
        this.preferredAudioChannelCount = preferredAudioChannelCount;
    }

    public void setPreferredAudioFormat(int preferredAudioFormat) {
        this.preferredAudioFormat = preferredAudioFormat;
    }

    public void setPreferredAudioLanguage(String preferredAudioLanguage) {
        this.preferredAudioLanguage = preferredAudioLanguage;
    }

    public void setPreferredAudioTrack(String preferredAudioTrack) {
        this.preferredAudioTrack = preferredAudioTrack;
    }

    public void setPreferredSubtitleLanguage(String preferredSubtitleLanguage) {
        this.preferredSubtitleLanguage = preferredSubtitleLanguage;
    }

    @Override
    public String toString() {
        return String.format("preferred audio format = %s, " +
                        "preferred audio language = %s, " +
                        "preferred audio channel count = %s, " +
                        "preferred audio track = %s, " +
                        "preferred subtitle language = %s, " +
                        "should avoid AC3 = %s",
                (preferredAudioFormat == STEREO ? "STEREO" : "SURROUND"),
                preferredAudioLanguage,
                preferredAudioChannelCount,
                preferredAudioTrack,
                preferredSubtitleLanguage,
                avoidAC3);
    }
}
