/*
 * Carries per-playback options read by Gson, with JSON keys low_latency and pos mapped through
 * @SerializedName and @Keep preserving the class for reflection.
 */
package lt.fennerel.tv;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PlaybackOptions {
    @SerializedName("low_latency")
    private Boolean isLowLatency;
    private LanguagePreferences languagePreferences;
    /**
     * Defaults to -1, which remains when no pos value is deserialized.
     */
    @SerializedName("pos")
    private int position = -1;

    public LanguagePreferences getLanguagePreferences() {
        return languagePreferences;
    }

    public Boolean getLowLatency() {
        return isLowLatency;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Treats a missing low_latency value as false, whereas getLowLatency returns the raw, possibly
     * null, Boolean.
     */
    public Boolean isLowLatency() {
        return isLowLatency != null && isLowLatency;
    }

    public void setLanguagePreferences(LanguagePreferences languagePreferences) {
        this.languagePreferences = languagePreferences;
    }

    public void setLowLatency(Boolean lowLatency) {
        isLowLatency = lowLatency;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return String.format("isLowLatency: %s, languagePreferences: %s, pos: %s, ",
                isLowLatency,
                languagePreferences,
                position);
    }
}
