// Stand-in for media3's DrmSessionEventListener (obfuscated as y.t_2): m0 = session acquired,
// b0 = keys loaded, o0 = session manager error, G = keys restored. Its EventDispatcher (t_2.a_2,
// g = addEventListener) calls each listener (window 0, no period) on the handler it was added with.
package y;

import android.os.Handler;

import androidx.media3.exoplayer.source.s_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface t_2 {
    default void m0(int windowIndex, s_2.b_2 mediaPeriodId) {}

    default void b0(int windowIndex, s_2.b_2 mediaPeriodId) {}

    default void o0(int windowIndex, s_2.b_2 mediaPeriodId, Exception error) {}

    default void G(int windowIndex, s_2.b_2 mediaPeriodId) {}

    final class a_2 {
        private final List<Handler> handlers = new CopyOnWriteArrayList<>();
        private final List<t_2> listeners = new CopyOnWriteArrayList<>();

        public synchronized void g(Handler handler, t_2 eventListener) {
            handlers.add(handler);
            listeners.add(eventListener);
        }

        public void drmSessionAcquired() {
            dispatch(listener -> listener.m0(0, null));
        }

        public void drmKeysLoaded() {
            dispatch(listener -> listener.b0(0, null));
        }

        public void drmSessionManagerError(Exception error) {
            dispatch(listener -> listener.o0(0, null, error));
        }

        public void drmKeysRestored() {
            dispatch(listener -> listener.G(0, null));
        }

        private synchronized void dispatch(Consumer<t_2> event) {
            for (int i = 0; i < listeners.size(); i++) {
                t_2 listener = listeners.get(i);
                handlers.get(i).post(() -> event.accept(listener));
            }
        }
    }
}
