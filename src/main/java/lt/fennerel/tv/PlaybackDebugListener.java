/*
 * Extends media3's EventLogger, so player analytics callbacks overridden here replace its logging
 * and all others keep the base behavior. Audio and video format changes become track JSON from
 * DeviceUtils.buildTrackJson, stored on the AppConfig singleton as user data and as config
 * respectively. Start-up timing depends on call order: resetStartTimes stamps both start times,
 * and each later audio-position-advancing or first-rendered-frame callback logs its delay from
 * that stamp. Callback reports go out for HTTP 404 load errors, audio sink errors, underruns,
 * failed runtime checks and a missing crypto key.
 */
package lt.fennerel.tv;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.util.EventLogger;

import app.log.Logger2;
import player.PlayerCallback;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs playback events, records format data into AppConfig, and reports stream, audio and failure
 * conditions to the callback.
 */
public class PlaybackDebugListener extends EventLogger
{
    /**
     * Null-checked before use in the load error, audio sink and underrun handlers.
     */
    private final PlayerCallback playerCallback;
    /**
     * Null until resetStartTimes runs, and logStartTime ignores a null start. Both fields use
     * SystemClock.elapsedRealtime, the same clock as EventTime.realtimeMs.
     */
    private Long audioStartTime;
    private Long videoStartTime;
    /**
     * Tells logStartTime whether one of the two start delays has already been logged since the
     * last reset.
     */
    private boolean firstStartLogged = false;

    public PlaybackDebugListener(PlayerCallback playerCallback)
    {
        // The class's simple name is the tag EventLogger logs under.
        super(PlaybackDebugListener.class.getSimpleName());
        this.playerCallback = playerCallback;
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        Logger2.debug("AudioInputFormatChanged: [%s] %s", format.id, format);
        JSONObject jsonObject = new JSONObject();
        try
        {
            // If buildTrackJson throws, the empty object made above is stored instead.
            jsonObject = DeviceUtils.buildTrackJson(format, C.TRACK_TYPE_AUDIO);
        }
        catch (JSONException ex)
        {
            Logger2.error(ex.getLocalizedMessage());
        }

        // set user data
        AppConfig.getInstance().setUserData(jsonObject);
    }

    @Override
    public void onAudioCodecError(AnalyticsListener.EventTime eventTime, Exception ex) {
        Logger2.error("AudioCodecError: %s", ex.getLocalizedMessage());
    }

    @Override
    public void onAudioPositionAdvancing(AnalyticsListener.EventTime eventTime, long playoutStartSystemTimeMs) {
        // The field's value is passed, so logStartTime cannot clear or change the stamp, and every
        // later advance measures from the same reset.
        logStartTime(audioStartTime, eventTime.realtimeMs, "audio seek");
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs){
        logStartTime(videoStartTime, eventTime.realtimeMs, "video");
    }

    /**
     * Average offset per frame in microseconds, computed in double and truncated. Example: 5000 us
     * over 4 frames gives 1250; zero frames gives Long.MAX_VALUE instead of dividing by zero.
     */
    private long frameProcessingOffset(long totalProcessingOffsetUs, int frameCount)
    {
        return (frameCount == 0) ? Long.MAX_VALUE : (long)((double)(totalProcessingOffsetUs) / frameCount) ;
    }

    @Override
    public void onVideoFrameProcessingOffset(AnalyticsListener.EventTime eventTime, long totalProcessingOffsetUs, int frameCount){
        Logger2.debug("VideoFrameProcessingOffset: %s", frameProcessingOffset(totalProcessingOffsetUs, frameCount));
    }

    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        Logger2.debug("VideoInputFormatChanged: [%s] %s", format.id, format);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject = DeviceUtils.buildTrackJson(format, C.TRACK_TYPE_VIDEO);
        }
        catch (JSONException ex)
        {
            Logger2.error(ex.getLocalizedMessage());
        }

        // Video track JSON goes to setConfig, while audio goes to setUserData.
        AppConfig.getInstance().setConfig(jsonObject);
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // A load error caused by end of input returns before anything is logged or reported.
        if (error.getCause() instanceof EOFException) {
            return;
        }
        Logger2.error("LoadError message: %s", error.getLocalizedMessage());
        // Frames are joined one per line into a single log entry.
        Logger2.error("LoadError stack trace: %s", Arrays.stream(error.getStackTrace())
                .map(StackTraceElement::toString)
                .collect(Collectors.joining("\n")));
        if(error instanceof InvalidResponseCodeException)
        {
            // Only HTTP 404 with a callback present reports a missing stream; other response codes
            // are only logged.
            if(((InvalidResponseCodeException) error).responseCode == 404 && (playerCallback != null))
                playerCallback.onStreamNotFound();
        }
    }

    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, final PlaybackException error)
    {
        Logger2.error("Player error: [%s] \"%s\": %s", error.errorCode, error.getErrorCodeName(), error.getLocalizedMessage());
        // A failed runtime check reports failure and is still logged by super. An unspecified
        // error whose cause message contains "Crypto key not available" reports failure and
        // returns before super logs it. Any other code is left to super.
        switch (error.errorCode)
        {
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                playerCallback.onPlaybackFailure();
                break;
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                Throwable cause = error.getCause();
                if(cause != null) {
                    String causeMsg = cause.getMessage();
                    if(causeMsg != null)
                    {
                        if(causeMsg.contains("Crypto key not available"))
                        {
                            Logger2.debug("Drm license expired");
                            playerCallback.onPlaybackFailure();
                            return;
                        }
                    }
                }
        }
        super.onPlayerError(eventTime, error);
    }

    /**
     * The empty override replaces EventLogger's handling, so these events produce no output.
     */
    @Override
    public void onIsLoadingChanged(AnalyticsListener.EventTime eventTime, boolean isLoading)
    {
        // intentionally not logged
    }

    @Override
    public void onAudioSinkError(AnalyticsListener.EventTime eventTime, Exception ex) {
        Logger2.error("AudioSinkError: %s", ex.getLocalizedMessage());
        if(playerCallback != null)
            playerCallback.onAudioOutputError();
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int audioSessionId) {
        // intentionally not logged
    }

    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        // Track type and selection reason are logged by name; unknown values show as N/A.
        String message = "onDownstreamFormatChanged: TrackType=" + trackTypeName(mediaLoadData.trackType);
        message += " Reason=" + selectionReasonName(mediaLoadData.trackSelectionReason);
        message += " BufferedDurationMS=" + eventTime.totalBufferedDurationMs;
        // Selection data is appended only when present, so the message never contains a null
        // field.
        if (mediaLoadData.trackSelectionData != null) {
            message += " TrackSelectionData=" + mediaLoadData.trackSelectionData;
        }
        message += " Format=[" + Format.toLogString(mediaLoadData.trackFormat) + "]";
        Logger2.info(message);
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // kbps uses integer division: 1500 bps logs as 1 kbps.
        Logger2.debug("Bandwidth estimate: %s bps (%s kbps), loaded %s bytes in %s ms", bitrateEstimate, (bitrateEstimate / 1000), totalBytesLoaded, totalLoadTimeMs);
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Logger2.debug("onPositionDiscontinuity %s", "reason=" + transitionReasonName(reason) + ", " +
                oldPositionToString("old", oldPosition) + ", " +
                newPositionToString("new", newPosition));
    }

    @Override
    public void onVideoCodecError(AnalyticsListener.EventTime eventTime, Exception ex) {
        Logger2.error("VideoCodecError: %s", ex.getLocalizedMessage());
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Logger2.debug("AudioUnderrun!");

        // The underrun is reported only when a callback exists; the log line above is written
        // either way.
        if(playerCallback != null)
            playerCallback.onAudioUnderrun();
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int count, long elapsedMs){
        Logger2.debug("Dropped %s frames after %s ms", count, elapsedMs);
    }

    @Override
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state)
    {
        Logger2.debug("PlaybackStateChanged to [%s] %s", state, playbackStateName(state));
    }

    /**
     * Both stamps get the same instant and the flag is cleared, so the next pair of start
     * callbacks is timed from this call.
     */
    public void resetStartTimes(){
        Long t = SystemClock.elapsedRealtime();
        firstStartLogged = false;
        videoStartTime = t;
        audioStartTime = t;
    }

    /**
     * Logs the delay from the given start to timeEventMS. The first call after a reset logs only
     * that; every later call also logs the combined line with its own delay. Example: reset at
     * 1000, audio at 1300 logs 300 ms; video at 1450 logs 450 ms and "started 450 ms".
     */
    private void logStartTime(Long startTimeVar, long timeEventMS, String str)
    {
        if(startTimeVar == null)
            return;

        long mslen = timeEventMS - startTimeVar;
        Logger2.debug("Start time for %s took %s ms", str, mslen);
        if(!firstStartLogged)
            firstStartLogged = true;
        else
            Logger2.debug("Video and audio started %s ms", mslen);
    }

    /**
     * Maps media3 track type constants to names for the downstream format log; any other value
     * gives N/A.
     */
    private static String trackTypeName(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO: return "AUDIO";
            case C.TRACK_TYPE_CAMERA_MOTION: return "CAMERA_MOTION";
            case C.TRACK_TYPE_DEFAULT: return "DEFAULT";
            case C.TRACK_TYPE_IMAGE: return "IMAGE";
            case C.TRACK_TYPE_METADATA: return "METADATA";
            case C.TRACK_TYPE_NONE: return "NONE";
            case C.TRACK_TYPE_TEXT: return "TEXT";
            case C.TRACK_TYPE_UNKNOWN: return "UNKNOWN";
            case C.TRACK_TYPE_VIDEO: return "VIDEO";
            default: return "N/A";
        }
    }

    private static String selectionReasonName(int selectionReason) {
        switch (selectionReason) {
            case C.SELECTION_REASON_ADAPTIVE: return "SELECTION_REASON_ADAPTIVE";
            case C.SELECTION_REASON_INITIAL: return "SELECTION_REASON_INITIAL";
            case C.SELECTION_REASON_MANUAL: return "SELECTION_REASON_MANUAL";
            case C.SELECTION_REASON_TRICK_PLAY: return "SELECTION_REASON_TRICK_PLAY";
            case C.SELECTION_REASON_UNKNOWN: return "SELECTION_REASON_UNKNOWN";
            default: return "N/A";
        }
    }

    /**
     * Unmatched discontinuity reasons log as "?".
     */
    private static String transitionReasonName(int reason) {
        switch (reason){
            case Player.DISCONTINUITY_REASON_AUTO_TRANSITION: return "AUTO_TRANSITION";
            case Player.DISCONTINUITY_REASON_INTERNAL: return "INTERNAL";
            case Player.DISCONTINUITY_REASON_REMOVE: return "REMOVE";
            case Player.DISCONTINUITY_REASON_SEEK: return "SEEK";
            case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT: return "SEEK_ADJUSTMENT";
            case Player.DISCONTINUITY_REASON_SKIP: return "SKIP";
            default: return "?";
        }
    }

    private String playbackStateName(int state){
        switch (state){
            case Player.STATE_BUFFERING: return "STATE_BUFFERING";
            case Player.STATE_ENDED: return "STATE_ENDED";
            case Player.STATE_IDLE: return "STATE_IDLE";
            case Player.STATE_READY: return "STATE_READY";
            default: return "N/A";
        }
    }

    /**
     * Logs only positionMs, giving for example "PositionInfo: old [pos: 1200]".
     */
    private static String oldPositionToString(String name, Player.PositionInfo oldPosition) {
        return "PositionInfo: " + name + " [" +
                "pos: " + oldPosition.positionMs + "]";
    }

    /**
     * The extra separator puts a comma right after the bracket, as in "PositionInfo: new [, pos:
     * 1200]".
     */
    private static String newPositionToString(String name, Player.PositionInfo newPosition) {
        return "PositionInfo: " + name + " [" +
                ", " +
                "pos: " + newPosition.positionMs + "]";
    }
}
