// Stand-in for media3's DefaultTrackSelector: keeps the track selection parameters (preferred
// languages and MIME types, channel limit, disabled track types) that the app sets.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

public class DefaultTrackSelector {
    private Parameters parameters = new Parameters.Builder().build();

    public DefaultTrackSelector(Context context) {
    }

    public Parameters.Builder buildUponParameters() {
        return new Parameters.Builder(parameters);
    }

    public void setParameters(Parameters.Builder parametersBuilder) {
        this.parameters = parametersBuilder.build();
    }

    public static final class Parameters {
        public final ImmutableList<String> preferredAudioLanguages;
        public final ImmutableList<String> preferredAudioMimeTypes;
        public final ImmutableList<String> preferredTextLanguages;
        public final int maxAudioChannelCount;
        public final ImmutableSet<Integer> disabledTrackTypes;

        private Parameters(Builder builder) {
            this.preferredAudioLanguages = builder.preferredAudioLanguages;
            this.preferredAudioMimeTypes = builder.preferredAudioMimeTypes;
            this.preferredTextLanguages = builder.preferredTextLanguages;
            this.maxAudioChannelCount = builder.maxAudioChannelCount;
            this.disabledTrackTypes = ImmutableSet.copyOf(builder.disabledTrackTypes);
        }

        public static final class Builder {
            private ImmutableList<String> preferredAudioLanguages = ImmutableList.of();
            private ImmutableList<String> preferredAudioMimeTypes = ImmutableList.of();
            private ImmutableList<String> preferredTextLanguages = ImmutableList.of();
            private int maxAudioChannelCount = Integer.MAX_VALUE;
            private final Set<Integer> disabledTrackTypes = new HashSet<>();

            public Builder() {
            }

            private Builder(Parameters parameters) {
                this.preferredAudioLanguages = parameters.preferredAudioLanguages;
                this.preferredAudioMimeTypes = parameters.preferredAudioMimeTypes;
                this.preferredTextLanguages = parameters.preferredTextLanguages;
                this.maxAudioChannelCount = parameters.maxAudioChannelCount;
                this.disabledTrackTypes.addAll(parameters.disabledTrackTypes);
            }

            private static ImmutableList<String> listOf(String... values) {
                ImmutableList.Builder<String> list = ImmutableList.builder();
                for (String value : values) {
                    if (value != null) {
                        list.add(value);
                    }
                }
                return list.build();
            }

            /** Null clears the preference. */
            public Builder setPreferredAudioMimeType(String mimeType) {
                preferredAudioMimeTypes = mimeType == null ? ImmutableList.of() : listOf(mimeType);
                return this;
            }

            /** Null clears the preference. */
            public Builder setPreferredAudioLanguage(String language) {
                preferredAudioLanguages = language == null ? ImmutableList.of() : listOf(language);
                return this;
            }

            /** Null clears the preference. */
            public Builder setPreferredTextLanguage(String language) {
                preferredTextLanguages = language == null ? ImmutableList.of() : listOf(language);
                return this;
            }

            public Builder setMaxAudioChannelCount(int maxAudioChannelCount) {
                this.maxAudioChannelCount = maxAudioChannelCount;
                return this;
            }

            public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
                if (disabled) {
                    disabledTrackTypes.add(trackType);
                } else {
                    disabledTrackTypes.remove(trackType);
                }
                return this;
            }

            public Builder setPreferredAudioLanguages(String... languages) {
                preferredAudioLanguages = listOf(languages);
                return this;
            }

            public Builder setPreferredAudioMimeTypes(String... mimeTypes) {
                preferredAudioMimeTypes = listOf(mimeTypes);
                return this;
            }

            public Builder setPreferredTextLanguages(String... languages) {
                preferredTextLanguages = listOf(languages);
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
    }
}
