// Stand-in for media3's ExoPlayer and its Builder: a player that keeps its state (idle, buffering,
// ready) and tells its Player.Listeners and AnalyticsListeners of each change and error.
// Preparing gets the source's DRM session manager from its provider (prepared until stop/release),
// opens the source's URI through its data source on a loader thread and reads the first block;
// nothing is parsed, decoded or drawn, so no DRM session is acquired here. A failed load is
// reported as a load error and a player error, a successful one makes the player ready. The
// Builder takes the load control, track selector and audio processors and uses none of them, and
// nothing sets playWhenReady, as nothing is played.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prepare in this stub reads at most the first block once, and any IOException fails it at once,
 * while media3's player keeps loading and may retry failed loads under its load error policy.
 */
public class ExoPlayer implements Player {
    /** The most the loader reads from the media before the player counts as ready. */
    private static final int FIRST_BLOCK_BYTES = 64 * 1024;

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            return this;
        }

        public Builder setAudioProcessors(AudioProcessor... audioProcessors) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    private final Handler handler;
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final Commands availableCommands =
            new Commands(COMMAND_PREPARE, COMMAND_STOP, COMMAND_GET_CURRENT_MEDIA_ITEM);

    private MediaSource mediaSource;
    private DrmSessionManager drmSessionManager;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isLoading;
    /** Raised by stop and release so that the result of an older load is dropped. */
    private int loadGeneration;
    private boolean released;

    private ExoPlayer() {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        Timeline timeline = new Timeline();
        for (Player.Listener listener : listeners) {
            listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        }
        sendEvents(EVENT_TIMELINE_CHANGED, EVENT_MEDIA_ITEM_TRANSITION);
    }

    /** From idle with a media source: buffering while the loader reads the first block. */
    public void prepare() {
        if (released || mediaSource == null || playbackState != STATE_IDLE) {
            return;
        }
        DrmSessionManagerProvider drmSessionManagerProvider = mediaSource.getDrmSessionManagerProvider();
        if (drmSessionManagerProvider != null) {
            drmSessionManager = drmSessionManagerProvider.get(mediaSource.getMediaItem());
            drmSessionManager.prepare();
            drmSessionManager.setPlayer(handler.getLooper(), new PlayerId());
        }
        List<Integer> events = new ArrayList<>();
        setLoading(true, events);
        setState(STATE_BUFFERING, events);
        sendEvents(events);

        final int generation = ++loadGeneration;
        final MediaSource source = mediaSource;
        new Thread(() -> {
            long startMs = SystemClock.elapsedRealtime();
            try {
                long bytes = source.load(FIRST_BLOCK_BYTES);
                long loadMs = SystemClock.elapsedRealtime() - startMs;
                handler.post(() -> onLoadCompleted(generation, bytes, loadMs));
            } catch (IOException e) {
                handler.post(() -> onLoadFailed(generation, e));
            }
        }, "ExoPlayer:Loader").start();
    }

    public void stop() {
        loadGeneration++;
        releaseDrmSessionManager();
        List<Integer> events = new ArrayList<>();
        setLoading(false, events);
        setState(STATE_IDLE, events);
        sendEvents(events);
    }

    public void release() {
        loadGeneration++;
        releaseDrmSessionManager();
        released = true;
        isLoading = false;
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isCommandAvailable(int command) {
        // Only prepare, stop and getting the current media item are available here, while media3's
        // ExoPlayer also offers play/pause, seeking and more.
        return availableCommands.contains(command);
    }

    private void releaseDrmSessionManager() {
        if (drmSessionManager != null) {
            drmSessionManager.release();
            drmSessionManager = null;
        }
    }

    private void onLoadCompleted(int generation, long bytes, long loadMs) {
        if (generation != loadGeneration) {
            return;
        }
        AnalyticsListener.EventTime eventTime = eventTime();
        // The estimate here comes from this one load alone: 65536 bytes in 500 ms gives 65536 *
        // 8000 / 500 = 1048576 bit/s, and it is 0 when no millisecond passed; media3 reports its
        // bandwidth meter's estimate over many loads.
        long bitrate = loadMs > 0 ? bytes * 8000 / loadMs : 0;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onBandwidthEstimate(eventTime, (int) loadMs, bytes, bitrate);
        }
        List<Integer> events = new ArrayList<>();
        setLoading(false, events);
        setState(STATE_READY, events);
        sendEvents(events);
    }

    private void onLoadFailed(int generation, IOException error) {
        if (generation != loadGeneration) {
            return;
        }
        AnalyticsListener.EventTime eventTime = eventTime();
        LoadEventInfo loadEventInfo = new LoadEventInfo();
        MediaLoadData mediaLoadData = new MediaLoadData(C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null);
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, false);
        }
        int errorCode = error instanceof HttpDataSource.InvalidResponseCodeException
                ? PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS : PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
        PlaybackException playerError = new PlaybackException("Source error", error, errorCode);
        for (Player.Listener listener : listeners) {
            listener.onPlayerError(playerError);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerError(eventTime, playerError);
        }
        List<Integer> events = new ArrayList<>();
        events.add(EVENT_PLAYER_ERROR);
        setLoading(false, events);
        setState(STATE_IDLE, events);
        sendEvents(events);
    }

    private void setState(int state, List<Integer> events) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        AnalyticsListener.EventTime eventTime = eventTime();
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlaybackStateChanged(eventTime, state);
        }
        events.add(EVENT_PLAYBACK_STATE_CHANGED);
    }

    private void setLoading(boolean loading, List<Integer> events) {
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        AnalyticsListener.EventTime eventTime = eventTime();
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onIsLoadingChanged(eventTime, loading);
        }
        events.add(EVENT_IS_LOADING_CHANGED);
    }

    private void sendEvents(List<Integer> events) {
        int[] values = new int[events.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = events.get(i);
        }
        sendEvents(values);
    }

    private void sendEvents(int... values) {
        if (values.length == 0) {
            return;
        }
        Events events = new Events(values);
        for (Player.Listener listener : listeners) {
            listener.onEvents(this, events);
        }
    }

    private AnalyticsListener.EventTime eventTime() {
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), 0);
    }
}
