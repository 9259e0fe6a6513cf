// Stand-in for media3's ExoPlayer and its Builder: a player that keeps its state (idle, buffering,
// ready; play/pause) and tells its Player.Listeners and AnalyticsListeners of each change and error.
// Preparing gets the source's DRM session manager from its provider (prepared until stop/release),
// opens the source's URI through its data source on a loader thread and reads the first block;
// nothing is parsed, decoded or drawn, so no DRM session is acquired here. A failed load is
// reported as a load error and a player error, a successful one makes the player ready.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.s_2;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import analytics.AnalyticsListener;
import audio.AudioProcessor;
import datasource.InvalidResponseCodeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {
    /** The most the loader reads from the media before the player counts as ready. */
    private static final int FIRST_BLOCK_BYTES = 64 * 1024;

    public static final class Builder {
        private final Context context;
        private u.i_2 loadControl;
        private DefaultTrackSelector trackSelector;
        private AudioProcessor[] audioProcessors = new AudioProcessor[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoadControl(u.i_2 loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setAudioProcessors(AudioProcessor... audioProcessors) {
            this.audioProcessors = audioProcessors.clone();
            return this;
        }

        public ExoPlayer build() {
            if (trackSelector == null) {
                trackSelector = new DefaultTrackSelector(context);
            }
            return new ExoPlayer(this);
        }
    }

    private final u.i_2 loadControl;
    private final DefaultTrackSelector trackSelector;
    private final AudioProcessor[] audioProcessors;
    private final Handler handler;
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final Commands availableCommands =
            new Commands(COMMAND_PLAY_PAUSE, COMMAND_PREPARE, COMMAND_STOP, COMMAND_GET_CURRENT_MEDIA_ITEM);

    private s_2 mediaSource;
    private y.u_2 drmSessionManager;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isLoading;
    private PlaybackException playerError;
    /** Raised by stop and release so that the result of an older load is dropped. */
    private int loadGeneration;
    private boolean released;

    private ExoPlayer(Builder builder) {
        this.loadControl = builder.loadControl;
        this.trackSelector = builder.trackSelector;
        this.audioProcessors = builder.audioProcessors;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void setMediaSource(s_2 mediaSource) {
        this.mediaSource = mediaSource;
        Timeline timeline = new Timeline(mediaSource.getMediaItem());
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
        playerError = null;
        y.w_2 drmSessionManagerProvider = mediaSource.getDrmSessionManagerProvider();
        if (drmSessionManagerProvider != null) {
            drmSessionManager = drmSessionManagerProvider.a(mediaSource.getMediaItem());
            drmSessionManager.j();
            drmSessionManager.b(handler.getLooper(), new v.v3_2());
        }
        List<Integer> events = new ArrayList<>();
        setLoading(true, events);
        setState(STATE_BUFFERING, events);
        sendEvents(events);

        final int generation = ++loadGeneration;
        final s_2 source = mediaSource;
        new Thread(() -> {
            long startMs = SystemClock.elapsedRealtime();
            try {
                long bytes = source.load(FIRST_BLOCK_BYTES);
                long loadMs = SystemClock.elapsedRealtime() - startMs;
                handler.post(() -> onLoadCompleted(generation, bytes, loadMs));
            } catch (IOException e) {
                handler.post(() -> onLoadFailed(generation, source, e));
            }
        }, "ExoPlayer:Loader").start();
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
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

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public boolean M(int command) {
        return availableCommands.contains(command);
    }

    private void releaseDrmSessionManager() {
        if (drmSessionManager != null) {
            drmSessionManager.a();
            drmSessionManager = null;
        }
    }

    private void setPlayWhenReady(boolean value) {
        if (released || playWhenReady == value) {
            return;
        }
        boolean wasPlaying = isPlaying();
        playWhenReady = value;
        List<Integer> events = new ArrayList<>();
        events.add(EVENT_PLAY_WHEN_READY_CHANGED);
        notifyIsPlaying(wasPlaying, events);
        sendEvents(events);
    }

    private void onLoadCompleted(int generation, long bytes, long loadMs) {
        if (generation != loadGeneration) {
            return;
        }
        AnalyticsListener.EventTime eventTime = eventTime();
        long bitrate = loadMs > 0 ? bytes * 8000 / loadMs : 0;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onBandwidthEstimate(eventTime, (int) loadMs, bytes, bitrate);
        }
        List<Integer> events = new ArrayList<>();
        setLoading(false, events);
        setState(STATE_READY, events);
        sendEvents(events);
    }

    private void onLoadFailed(int generation, s_2 source, IOException error) {
        if (generation != loadGeneration) {
            return;
        }
        AnalyticsListener.EventTime eventTime = eventTime();
        LoadEventInfo loadEventInfo = new LoadEventInfo(source.getMediaItem().localConfiguration.uri, 0);
        MediaLoadData mediaLoadData = new MediaLoadData(C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null);
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, false);
        }
        int errorCode = error instanceof InvalidResponseCodeException
                ? PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS : PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
        playerError = new PlaybackException("Source error", error, errorCode);
        for (Player.Listener listener : listeners) {
            listener.f0(playerError);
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
        boolean wasPlaying = isPlaying();
        playbackState = state;
        AnalyticsListener.EventTime eventTime = eventTime();
        for (Player.Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlaybackStateChanged(eventTime, state);
        }
        events.add(EVENT_PLAYBACK_STATE_CHANGED);
        notifyIsPlaying(wasPlaying, events);
    }

    private void setLoading(boolean loading, List<Integer> events) {
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        AnalyticsListener.EventTime eventTime = eventTime();
        for (AnalyticsListener listener : analyticsListeners) {
            listener.g0(eventTime, loading);
        }
        events.add(EVENT_IS_LOADING_CHANGED);
    }

    private void notifyIsPlaying(boolean wasPlaying, List<Integer> events) {
        boolean playing = isPlaying();
        if (playing == wasPlaying) {
            return;
        }
        for (Player.Listener listener : listeners) {
            listener.r0(playing);
        }
        events.add(EVENT_IS_PLAYING_CHANGED);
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
