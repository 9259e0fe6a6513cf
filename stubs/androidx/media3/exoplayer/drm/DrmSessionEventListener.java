// Stand-in for media3's DrmSessionEventListener. Its EventDispatcher calls each listener (window 0,
// no period) on the handler it was added with.
package androidx.media3.exoplayer.drm;

import android.os.Handler;

import androidx.media3.exoplayer.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * This stub has no onDrmSessionReleased callback and no removeEventListener, both of which media3
 * has, so a listener once added is never removed.
 */
public interface DrmSessionEventListener {
    default void onDrmSessionAcquired(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {}

    default void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {}

    default void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {}

    default void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {}

    final class EventDispatcher {
        private final List<Handler> handlers = new CopyOnWriteArrayList<>();
        private final List<DrmSessionEventListener> listeners = new CopyOnWriteArrayList<>();

        public synchronized void addEventListener(Handler handler, DrmSessionEventListener eventListener) {
            handlers.add(handler);
            listeners.add(eventListener);
        }

        public void drmSessionAcquired() {
            dispatch(listener -> listener.onDrmSessionAcquired(0, null));
        }

        public void drmKeysLoaded() {
            dispatch(listener -> listener.onDrmKeysLoaded(0, null));
        }

        public void drmSessionManagerError(Exception error) {
            dispatch(listener -> listener.onDrmSessionManagerError(0, null, error));
        }

        public void drmKeysRestored() {
            dispatch(listener -> listener.onDrmKeysRestored(0, null));
        }

        private synchronized void dispatch(Consumer<DrmSessionEventListener> event) {
            for (int i = 0; i < listeners.size(); i++) {
                DrmSessionEventListener listener = listeners.get(i);
                handlers.get(i).post(() -> event.accept(listener));
            }
        }
    }
}
