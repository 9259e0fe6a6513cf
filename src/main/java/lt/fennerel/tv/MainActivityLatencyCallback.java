/*
 * Implements LatencyListener by pairing the main activity with a latency switch, both fixed at
 * construction and exposed as public final fields.
 */
package lt.fennerel.tv;

import lt.fennerel.tv.exoplayerutils.LatencySwitch;

import listener.LatencyListener;

public final class MainActivityLatencyCallback implements LatencyListener {
    public final MainActivity activity;

    public final LatencySwitch latencySwitch;

    public MainActivityLatencyCallback(
            final MainActivity activity,
            final LatencySwitch latencySwitchController) {
        this.activity = activity;
        this.latencySwitch = latencySwitchController;
    }
}
