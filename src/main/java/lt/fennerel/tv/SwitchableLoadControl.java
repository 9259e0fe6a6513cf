package lt.fennerel.tv;

import androidx.media3.common.C;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

/**
 * This load control lets forceContinue override the parent's decision to start playback.
 */
public class SwitchableLoadControl extends DefaultLoadControl {
    /**
     * While this is true, shouldStartPlayback returns true whatever the buffered duration is. The
     * flag is public, so it can also be set without the setter.
     */
    public boolean forceContinue = false;
    public SwitchableLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        super(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, C.LENGTH_UNSET, false ,0, false);
    }

    // While forced, always answer true instead of asking the default policy.
    @Override
    public boolean shouldStartPlayback(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, long bufferedDurationUs,
                                            float playbackSpeed,boolean rebuffering,long targetLiveOffsetUs) {
        if (this.forceContinue) {
            return true;
        }
        return super.shouldStartPlayback(timeline, mediaPeriodId, bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
    }

    public void setForceContinue(boolean shouldContinue) {
        this.forceContinue = shouldContinue;
    }
}
