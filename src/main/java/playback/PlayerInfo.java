/*
 * Writes one debug log line with a media3 player's playback state and its play-when-ready flag.
 */
package playback;

import androidx.media3.common.Player;

import app.log.Logger2;

/**
 * Logs the player's state.
 */
public final class PlayerInfo {
    private PlayerInfo() {
    }

    public static void read(Player player) {
        Logger2.debug("Player state: %s, playWhenReady: %s", player.getPlaybackState(), player.getPlayWhenReady());
    }
}
