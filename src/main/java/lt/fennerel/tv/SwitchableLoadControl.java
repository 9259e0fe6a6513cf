package lt.fennerel.tv;

import androidx.media3.common.m0_2;
import androidx.media3.exoplayer.source.MediaSource;

/**
 * This load control lets forceContinue override the parent's loading decision.
 */
public class SwitchableLoadControl extends u.i_2 {
    /**
     * While this is true, c returns true whatever the buffered duration is. The flag is public, so
     * it can also be set without the setter.
     */
    public boolean forceContinue = false;
    public SwitchableLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        super(new h0.g_2(true, 65536), minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, -1, false ,0, false);
    }

    // While forced, always answer true instead of asking the default policy.
    @Override
    public boolean c(m0_2 playbackInfo, MediaSource.MediaPeriodId mediaPeriodId, long bufferedDurationUs,
                                            float playbackSpeed,boolean toiCallsMoreThanTargetBufferSize,long targetBufferSize) {
        if (this.forceContinue) {
            return true;
        }
        return super.c(playbackInfo, mediaPeriodId, bufferedDurationUs, playbackSpeed, toiCallsMoreThanTargetBufferSize, targetBufferSize);
    }

    public void setForceContinue(boolean shouldContinue) {
        this.forceContinue = shouldContinue;
    }
}
