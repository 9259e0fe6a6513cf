/*
 * Decides whether playback should leave low-latency mode once the live offset grows past a
 * threshold. It is mutable, and by default it is disabled with a 30-second threshold.
 */
package lt.fennerel.tv.exoplayerutils;

import androidx.annotation.Keep;

@Keep
public class LatencySwitch {
    private boolean enabled;
    private long liveOffsetThresholdInMs;

    public LatencySwitch() {
        this.enabled = false;
        // 30 * 1000 = 30,000 ms.
        this.liveOffsetThresholdInMs = 30 * 1000;
    }

    public LatencySwitch(boolean enabled, long liveOffsetThresholdInMs) {
        this.enabled = enabled;
        this.liveOffsetThresholdInMs = liveOffsetThresholdInMs;
    }

    public long getLiveOffsetThresholdInMs() {
        return liveOffsetThresholdInMs;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLiveOffsetThresholdInMs(long liveOffsetThresholdInMs) {
        this.liveOffsetThresholdInMs = liveOffsetThresholdInMs;
    }

    /**
     * Uses a strict comparison: with the default threshold, an offset of 30,000 ms gives false and
     * 30,001 ms gives true. It always returns false while disabled.
     */
    public boolean shouldSwitchFromLowLatency(long currentLiveOffsetInMs) {
        return enabled && currentLiveOffsetInMs > liveOffsetThresholdInMs;
    }

    @Override
    public String toString() {
        return "LatencySwitch{" +
                "enabled=" + enabled +
                ", liveOffsetThresholdInMs=" + liveOffsetThresholdInMs +
                '}';
    }
}
