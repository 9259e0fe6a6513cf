package player;

/**
 * Told by PlaybackDebugListener about a missing stream, a playback failure and audio output
 * trouble.
 */
public interface PlayerCallback {
    void onStreamNotFound();

    void onPlaybackFailure();

    void onAudioOutputError();

    void onAudioUnderrun();
}
