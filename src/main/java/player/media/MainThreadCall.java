package player.media;

import android.os.Handler;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Runs a Supplier on a Handler's looper thread and returns its result, or returns a default
 * instead when the ReadyCheck reports not ready. Callers on another thread post the work and block
 * for it, while callers already on that thread run it in place.
 */
public class MainThreadCall {
	private final ReadyCheck condition;
	private final Handler handler;
	private final Thread thread;
	public MainThreadCall(final ReadyCheck condition, final Handler handler) {
		this.condition = condition;
		this.handler = handler;
		this.thread = handler.getLooper().getThread();
	}

	private Object evaluateIfReady(final boolean checkIfReady, final Object defaultValue, final Supplier task) {
		if (checkIfReady && !condition.isReady()) {
			return defaultValue;
		} else {
			return task.get();
		}
	}

	public Object callOnMainThread(final Object defaultValue, final boolean checkIfReady, final Supplier task) {
		if (Thread.currentThread() != thread) {
			final FutureTask<Object> futureTask = new FutureTask<>(() ->
					evaluateIfReady(checkIfReady, defaultValue, task));
			handler.post(futureTask);
			try {
				// Waits at most two seconds. On timeout, interruption or a task exception the
				// default is returned, and a timed-out task still runs later with its result
				// dropped.
				return futureTask.get(2, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
				return defaultValue;
			}
		} else {
			// On the looper thread the task runs directly, since a posted task could not run while
			// this thread waited. The readiness check applies here too.
			return evaluateIfReady(checkIfReady, defaultValue, task);
		}
	}

	public interface ReadyCheck {
		boolean isReady();
	}
}
