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

  private final PlayerEventHandler eventHandler;

  public PlayerEventLogger(PlayerEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  private boolean isSilencedEvent(int event) {
    return event == Player.EVENT_MEDIA_ITEM_TRANSITION ||
        event == Player.EVENT_IS_LOADING_CHANGED ||
        event == Player.EVENT_CUES;
  }

  private String eventName(int event) {
    switch (event){
      case 0:return "EVENT_TIMELINE_CHANGED";
      case 1:return "EVENT_MEDIA_ITEM_TRANSITION";
      case 2:return "EVENT_TRACKS_CHANGED";
      case 3:return "EVENT_IS_LOADING_CHANGED";
      case 4:return "EVENT_PLAYBACK_STATE_CHANGED";
      case 5:return "EVENT_PLAY_WHEN_READY_CHANGED";
      case 6:return "EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED";
      case 7:return "EVENT_IS_PLAYING_CHANGED";
      case 8:return "EVENT_REPEAT_MODE_CHANGED";
      case 9:return "EVENT_SHUFFLE_MODE_ENABLED_CHANGED";
      case 10:return "EVENT_PLAYER_ERROR";
      case 11:return "EVENT_POSITION_DISCONTINUITY";
      case 12:return "EVENT_PLAYBACK_PARAMETERS_CHANGED";
      case 13:return "EVENT_AVAILABLE_COMMANDS_CHANGED";
      case 14:return "EVENT_MEDIA_METADATA_CHANGED";
      case 15:return "EVENT_PLAYLIST_METADATA_CHANGED";
      case Player.EVENT_SEEK_BACK_INCREMENT_CHANGED:return "EVENT_SEEK_BACK_INCREMENT_CHANGED";
      case 17: return "EVENT_SEEK_FORWARD_INCREMENT_CHANGED";
      case Player.EVENT_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED:return "EVENT_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED";
      case 19:return "EVENT_TRACK_SELECTION_PARAMETERS_CHANGED";
      case 20:return "EVENT_AUDIO_ATTRIBUTES_CHANGED";
      case 21:return "EVENT_AUDIO_SESSION_ID";
      case 22:return "EVENT_VOLUME_CHANGED";
      case 23:return "EVENT_SKIP_SILENCE_ENABLED_CHANGED";
      case 24:return "EVENT_SURFACE_SIZE_CHANGED";
      case 25:return "EVENT_VIDEO_SIZE_CHANGED";
      case 26:return "EVENT_RENDERED_FIRST_FRAME";
      case 27:return "EVENT_CUES";
      case 28:return "EVENT_METADATA";
      case Player.EVENT_DEVICE_INFO_CHANGED:return "EVENT_DEVICE_INFO_CHANGED";
      case Player.EVENT_DEVICE_VOLUME_CHANGED:return "EVENT_DEVICE_VOLUME_CHANGED";
      default: return "NA";
    }

  }

  @Override
  public void onEvents(Player player, Player.Events events) {
    for(int i=0; i<events.size(); i++) {
      int event = events.get(i);
      if(isSilencedEvent(event)) {
        continue;
      }

      Logger2.debug("Player event: [%s] %s", event, eventName(event));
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
    switch (reason){
      case 0: name = "TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED";break;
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
    Logger2.error("PlayerError: [%s] %s", error.errorCode,error.getErrorCodeName());
  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {
    Logger2.debug("SurfaceSizeChanged, new size: %s x %s", width,height);
  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    Logger2.debug("AvailableCommandsChanged, size of availableCommands: %s", availableCommands.size());
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    String reasonName;
    switch (reason){
      case 0:reasonName="DISCONTINUITY_REASON_AUTO_TRANSITION";break;
      case 1:reasonName="DISCONTINUITY_REASON_SEEK";break;
      case 2:reasonName="DISCONTINUITY_REASON_SEEK_ADJUSTMENT";break;
      case 3:reasonName="DISCONTINUITY_REASON_SKIP";break;
      case 4:reasonName="DISCONTINUITY_REASON_REMOVE";break;
      case 5:reasonName="DISCONTINUITY_REASON_INTERNAL";break;
      default:reasonName="N/A";
    }
    Logger2.debug("PositionDiscontinuity reason: [%s] %s", reason, reasonName);
  }

  @Override
  public void onDeviceVolumeChanged(int volume, boolean b) {
    Logger2.debug("DeviceVolumeChanged, new volume: %s, muted: %s", volume, b);
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    Logger2.debug("Playing: %s", isPlaying);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    Logger2.debug("Playback parameters changed. Speed: %s, pitch: %s", playbackParameters.speed,playbackParameters.pitch);
  }
}
