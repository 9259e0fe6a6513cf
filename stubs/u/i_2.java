// Stand-in for media3's DefaultLoadControl (obfuscated name i_2): the buffer policy that says
// whether the player should go on loading, from the buffered duration and the buffer limits.
package u;

import androidx.media3.common.m0_2;
import androidx.media3.exoplayer.source.MediaSource;

public class i_2 {
    private final long minBufferUs;
    private final long maxBufferUs;
    private final boolean prioritizeTimeOverSizeThresholds;
    private boolean isLoading;

    public i_2(h0.g_2 allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs,
               int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds, int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
    }

    /**
     * shouldContinueLoading. Below the minimum buffer it loads (unless the byte target is reached and
     * time is not prioritized), at or above the maximum or at the byte target it stops, and in between
     * it keeps doing what it did. Faster playback raises the minimum, up to the maximum.
     */
    public boolean c(m0_2 playbackInfo, MediaSource.MediaPeriodId mediaPeriodId, long bufferedDurationUs, float playbackSpeed,
                     boolean targetBufferSizeReached, long targetBufferSize) {
        long minUs = minBufferUs;
        if (playbackSpeed > 1) {
            minUs = Math.min((long) (minUs * (double) playbackSpeed), maxBufferUs);
        }
        if (bufferedDurationUs < minUs) {
            isLoading = prioritizeTimeOverSizeThresholds || !targetBufferSizeReached;
        } else if (bufferedDurationUs >= maxBufferUs || targetBufferSizeReached) {
            isLoading = false;
        }
        return isLoading;
    }
}
