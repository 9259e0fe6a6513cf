/*
 * Logs Media3 player activity for debugging. onEvents walks each batch of changed event flags,
 * skips three noisy ones, and for each of the rest logs its number and name and reads player state
 * through PlayerInfo. The individual callbacks log their own arguments, turning timeline and
 * discontinuity reason codes into names. Media3 calls these individual callbacks before the
 * onEvents call for the same change, so one change can appear twice in the log.
 */
package lt.fennerel.tv;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;

import callbacks.PlayerEventHandler;
import app.log.Logger2;
import playback.PlayerInfo;

public class PlayerEventLogger implements Player.Listener {

  /**
   * Stored from the constructor.
   */
  private final PlayerEventHandler eventHandler;

  public PlayerEventLogger(PlayerEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Media item transitions, loading toggles and cue updates are left out of the onEvents log.
   */
  private boolean isSilencedEvent(int event) {
    return event == Player.EVENT_MEDIA_ITEM_TRANSITION ||
        event == Player.EVENT_IS_LOADING_CHANGED ||
        event == Player.EVENT_CUES;
  }

  /**
   * Maps an event constant to its name for logs; any constant not listed gives "NA", so the
   * numeric value logged beside it is the only way to identify it.
   */
  private String eventName(int event) {
    switch (event){
      case Player.EVENT_TIMELINE_CHANGED:return "EVENT_TIMELINE_CHANGED";
      case Player.EVENT_MEDIA_ITEM_TRANSITION:return "EVENT_MEDIA_ITEM_TRANSITION";
      case Player.EVENT_TRACKS_CHANGED:return "EVENT_TRACKS_CHANGED";
      case Player.EVENT_IS_LOADING_CHANGED:return "EVENT_IS_LOADING_CHANGED";
      case Player.EVENT_PLAYBACK_STATE_CHANGED:return "EVENT_PLAYBACK_STATE_CHANGED";
      case Player.EVENT_PLAY_WHEN_READY_CHANGED:return "EVENT_PLAY_WHEN_READY_CHANGED";
      case Player.EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED:return "EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED";
      case Player.EVENT_IS_PLAYING_CHANGED:return "EVENT_IS_PLAYING_CHANGED";
      case Player.EVENT_REPEAT_MODE_CHANGED:return "EVENT_REPEAT_MODE_CHANGED";
      case Player.EVENT_SHUFFLE_MODE_ENABLED_CHANGED:return "EVENT_SHUFFLE_MODE_ENABLED_CHANGED";
      case Player.EVENT_PLAYER_ERROR:return "EVENT_PLAYER_ERROR";
      case Player.EVENT_POSITION_DISCONTINUITY:return "EVENT_POSITION_DISCONTINUITY";
      case Player.EVENT_PLAYBACK_PARAMETERS_CHANGED:return "EVENT_PLAYBACK_PARAMETERS_CHANGED";
      case Player.EVENT_AVAILABLE_COMMANDS_CHANGED:return "EVENT_AVAILABLE_COMMANDS_CHANGED";
      case Player.EVENT_MEDIA_METADATA_CHANGED:return "EVENT_MEDIA_METADATA_CHANGED";
      case Player.EVENT_PLAYLIST_METADATA_CHANGED:return "EVENT_PLAYLIST_METADATA_CHANGED";
      case Player.EVENT_SEEK_BACK_INCREMENT_CHANGED:return "EVENT_SEEK_BACK_INCREMENT_CHANGED";
      case Player.EVENT_SEEK_FORWARD_INCREMENT_CHANGED: return "EVENT_SEEK_FORWARD_INCREMENT_CHANGED";
      case Player.EVENT_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED:return "EVENT_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED";
      case Player.EVENT_TRACK_SELECTION_PARAMETERS_CHANGED:return "EVENT_TRACK_SELECTION_PARAMETERS_CHANGED";
      case Player.EVENT_AUDIO_ATTRIBUTES_CHANGED:return "EVENT_AUDIO_ATTRIBUTES_CHANGED";
      case Player.EVENT_AUDIO_SESSION_ID:return "EVENT_AUDIO_SESSION_ID";
      case Player.EVENT_VOLUME_CHANGED:return "EVENT_VOLUME_CHANGED";
      case Player.EVENT_SKIP_SILENCE_ENABLED_CHANGED:return "EVENT_SKIP_SILENCE_ENABLED_CHANGED";
      case Player.EVENT_SURFACE_SIZE_CHANGED:return "EVENT_SURFACE_SIZE_CHANGED";
      case Player.EVENT_VIDEO_SIZE_CHANGED:return "EVENT_VIDEO_SIZE_CHANGED";
      case Player.EVENT_RENDERED_FIRST_FRAME:return "EVENT_RENDERED_FIRST_FRAME";
      case Player.EVENT_CUES:return "EVENT_CUES";
      case Player.EVENT_METADATA:return "EVENT_METADATA";
      case Player.EVENT_DEVICE_INFO_CHANGED:return "EVENT_DEVICE_INFO_CHANGED";
      case Player.EVENT_DEVICE_VOLUME_CHANGED:return "EVENT_DEVICE_VOLUME_CHANGED";
      default: return "NA";
    }

  }

  @Override
  public void onEvents(Player player, Player.Events events) {
    // Events holds only the flags that changed since the previous onEvents call and is read by
    // index.
    for(int i=0; i<events.size(); i++) {
      int event = events.get(i);
      if(isSilencedEvent(event)) {
        continue;
      }

      Logger2.debug("Player event: [%s] %s", event, eventName(event));
      // Runs once per logged event, so a batch with three logged events reads the player three
      // times.
      PlayerInfo.read(player);
      player.isCommandAvailable(Player.COMMAND_GET_CURRENT_MEDIA_ITEM);
    }
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason)
  {
    if(isSilencedEvent(reason)) {
      return;
    }

    String name;
    // Only the playlist-changed reason has a name; any other reason is logged as "NA".
    switch (reason){
      case Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED: name = "TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED";break;
      default: name = "NA";
    }

    Logger2.debug("TimelineChanged reason: %s", name);
  }

  @Override
  public void onVolumeChanged(float volume) {
    Logger2.debug("VolumeChanged: %s", volume);
  }

  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    Logger2.debug("VideoSizeChanged, new size: %s x %s", videoSize.width,videoSize.height);
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    // Logged at error level with both the numeric code and its Media3 name.
    Logger2.error("PlayerError: [%s] %s", error.errorCode,error.getErrorCodeName());
  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {
    Logger2.debug("SurfaceSizeChanged, new size: %s x %s", width,height);
  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    // Only the number of available commands is logged, not which ones they are.
    Logger2.debug("AvailableCommandsChanged, size of availableCommands: %s", availableCommands.size());
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    String reasonName;
    switch (reason){
      case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:reasonName="DISCONTINUITY_REASON_AUTO_TRANSITION";break;
      case Player.DISCONTINUITY_REASON_SEEK:reasonName="DISCONTINUITY_REASON_SEEK";break;
      case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:reasonName="DISCONTINUITY_REASON_SEEK_ADJUSTMENT";break;
      case Player.DISCONTINUITY_REASON_SKIP:reasonName="DISCONTINUITY_REASON_SKIP";break;
      case Player.DISCONTINUITY_REASON_REMOVE:reasonName="DISCONTINUITY_REASON_REMOVE";break;
      case Player.DISCONTINUITY_REASON_INTERNAL:reasonName="DISCONTINUITY_REASON_INTERNAL";break;
      // Unknown reasons log "N/A", spelled differently from the "NA" used for event names.
      default:reasonName="N/A";
    }
    Logger2.debug("PositionDiscontinuity reason: [%s] %s", reason, reasonName);
  }

  @Override
  public void onDeviceVolumeChanged(int volume, boolean muted) {
    Logger2.debug("DeviceVolumeChanged, new volume: %s, muted: %s", volume, muted);
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    Logger2.debug("Playing: %s", isPlaying);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    // Speed and pitch are multipliers, with 1 meaning normal playback.
    Logger2.debug("Playback parameters changed. Speed: %s, pitch: %s", playbackParameters.speed,playbackParameters.pitch);
  }
}
