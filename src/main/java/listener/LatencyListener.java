package listener;

/**
 * Marks the holder of the latency switch (MainActivityLatencyCallback).
 */
public interface LatencyListener {
}
