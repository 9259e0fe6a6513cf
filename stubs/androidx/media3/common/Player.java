// Stand-in for media3's Player interface: the state a player reports, its listener and the event
// and position holders handed to that listener.
package androidx.media3.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Declares only three of media3's Player methods and a few listener callbacks with empty defaults,
 * and its constants keep media3's values.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int EVENT_TIMELINE_CHANGED = 0;
    int EVENT_MEDIA_ITEM_TRANSITION = 1;
    int EVENT_TRACKS_CHANGED = 2;
    int EVENT_IS_LOADING_CHANGED = 3;
    int EVENT_PLAYBACK_STATE_CHANGED = 4;
    int EVENT_PLAY_WHEN_READY_CHANGED = 5;
    int EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED = 6;
    int EVENT_IS_PLAYING_CHANGED = 7;
    int EVENT_REPEAT_MODE_CHANGED = 8;
    int EVENT_SHUFFLE_MODE_ENABLED_CHANGED = 9;
    int EVENT_PLAYER_ERROR = 10;
    int EVENT_POSITION_DISCONTINUITY = 11;
    int EVENT_PLAYBACK_PARAMETERS_CHANGED = 12;
    int EVENT_AVAILABLE_COMMANDS_CHANGED = 13;
    int EVENT_MEDIA_METADATA_CHANGED = 14;
    int EVENT_PLAYLIST_METADATA_CHANGED = 15;
    int EVENT_SEEK_BACK_INCREMENT_CHANGED = 16;
    int EVENT_SEEK_FORWARD_INCREMENT_CHANGED = 17;
    int EVENT_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED = 18;
    int EVENT_TRACK_SELECTION_PARAMETERS_CHANGED = 19;
    int EVENT_AUDIO_ATTRIBUTES_CHANGED = 20;
    int EVENT_AUDIO_SESSION_ID = 21;
    int EVENT_VOLUME_CHANGED = 22;
    int EVENT_SKIP_SILENCE_ENABLED_CHANGED = 23;
    int EVENT_SURFACE_SIZE_CHANGED = 24;
    int EVENT_VIDEO_SIZE_CHANGED = 25;
    int EVENT_RENDERED_FIRST_FRAME = 26;
    int EVENT_CUES = 27;
    int EVENT_METADATA = 28;
    int EVENT_DEVICE_INFO_CHANGED = 29;
    int EVENT_DEVICE_VOLUME_CHANGED = 30;

    int DISCONTINUITY_REASON_AUTO_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;
    int DISCONTINUITY_REASON_SEEK_ADJUSTMENT = 2;
    int DISCONTINUITY_REASON_SKIP = 3;
    int DISCONTINUITY_REASON_REMOVE = 4;
    int DISCONTINUITY_REASON_INTERNAL = 5;

    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;

    int COMMAND_PREPARE = 2;
    int COMMAND_STOP = 3;
    int COMMAND_GET_CURRENT_MEDIA_ITEM = 16;

    boolean isCommandAvailable(int command);

    int getPlaybackState();

    boolean getPlayWhenReady();

    /** The events that changed in one round, in the order they happened. */
    final class Events {
        private final int[] events;

        /**
         * Keeps the given order and any duplicates, while media3's Events holds each event once,
         * ordered by value rather than by when it happened.
         */
        public Events(int... events) {
            this.events = events.clone();
        }

        public int size() {
            return events.length;
        }

        public int get(int index) {
            return events[index];
        }
    }

    final class Commands {
        private final Set<Integer> commands;

        /**
         * Takes the commands directly, while media3 builds Commands only through its Builder.
         */
        public Commands(Integer... commands) {
            this.commands = new HashSet<>(Arrays.asList(commands));
        }

        public boolean contains(int command) {
            return commands.contains(command);
        }

        public int size() {
            return commands.size();
        }
    }

    final class PositionInfo {
        public final long positionMs;

        public PositionInfo(long positionMs) {
            this.positionMs = positionMs;
        }
    }

    interface Listener {
        default void onEvents(Player player, Events events) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onVolumeChanged(float volume) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onSurfaceSizeChanged(int width, int height) {
        }

        default void onAvailableCommandsChanged(Commands availableCommands) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onDeviceVolumeChanged(int volume, boolean muted) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    }
}
