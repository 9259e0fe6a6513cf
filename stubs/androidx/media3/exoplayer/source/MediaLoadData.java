// Stand-in for media3's MediaLoadData: the track type, format and selection of loaded media.
package androidx.media3.exoplayer.source;

import androidx.media3.common.Format;

public final class MediaLoadData {
    public final int trackType;
    public final Format trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;

    public MediaLoadData(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData) {
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
    }
}
