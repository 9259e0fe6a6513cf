// Stand-in for media3's Format: a track's format as the app reads it (values kept and handed back).
package androidx.media3.common;

/**
 * Holds only some of media3's Format fields, and pixelWidthHeightRatio has no setter in this stub,
 * so it always stays 1, while media3's Builder can set it.
 */
public final class Format {
    public final String id;
    public final String language;
    public final String codecs;
    public final DrmInitData drmInitData;
    public final int width;
    public final int height;
    public final float frameRate;
    public final float pixelWidthHeightRatio;
    public final int channelCount;

    private Format(Builder b) {
        id = b.id;
        language = b.language;
        codecs = b.codecs;
        drmInitData = b.drmInitData;
        width = b.width;
        height = b.height;
        frameRate = b.frameRate;
        pixelWidthHeightRatio = b.pixelWidthHeightRatio;
        channelCount = b.channelCount;
    }

    public static String toLogString(Format format) {
        if (format == null) {
            return "null";
        }
        // Prints every field, unset ones as -1 or null, while media3's toLogString leaves out
        // values that are unset.
        return "id=" + format.id + ", codecs=" + format.codecs
                + ", res=" + format.width + "x" + format.height + ", fps=" + format.frameRate
                + ", channels=" + format.channelCount + ", language=" + format.language;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + codecs + ", " + language + ", ["
                + width + ", " + height + ", " + frameRate + "], [" + channelCount + "])";
    }

    public static final class Builder {
        private String id;
        private String language;
        private String codecs;
        private DrmInitData drmInitData;
        private int width = -1;
        private int height = -1;
        private float frameRate = -1f;
        private float pixelWidthHeightRatio = 1f;
        private int channelCount = -1;

        public Builder setId(String id) { this.id = id; return this; }
        public Builder setLanguage(String language) { this.language = language; return this; }
        public Builder setCodecs(String codecs) { this.codecs = codecs; return this; }
        public Builder setDrmInitData(DrmInitData drmInitData) { this.drmInitData = drmInitData; return this; }
        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setFrameRate(float frameRate) { this.frameRate = frameRate; return this; }
        public Builder setChannelCount(int channelCount) { this.channelCount = channelCount; return this; }

        public Format build() {
            return new Format(this);
        }
    }
}
