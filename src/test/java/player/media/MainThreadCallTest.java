/*
 * Checks MainThreadCall, which runs a callable on a Handler's looper thread and returns its result
 * or a default. When the boolean argument is true, a readiness supplier gates the call. On the
 * looper thread the callable runs at once. From another thread the caller waits for the looper to
 * run it and falls back to the default after a wait.
 */
package player.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadCallTest {
	private boolean ready;
	/**
	 * The supplier reads this test's ready field, so setting the field changes the outcome of
	 * later calls.
	 */
	private final MainThreadCall call = new MainThreadCall(() -> ready, new Handler(Looper.getMainLooper()));

	/**
	 * Runs body on a new thread. With runLooper true, the test thread keeps draining the main
	 * looper until the task finishes, which lets posted work run. With runLooper false, only the
	 * call's own waiting decides the result.
	 */
	private static Object offMainThread(Callable<Object> body, boolean runLooper) throws Exception {
		FutureTask<Object> task = new FutureTask<>(body);
		new Thread(task).start();
		while (runLooper && !task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return task.get();
	}

	@Test
	public void runsAtOnceOnTheLooperThreadOnceReady() {
		Thread[] ranOn = new Thread[1];
		// Not ready with readiness required, so the default comes back.
		assertEquals("default", call.callOnMainThread("default", true, () -> "never"));
		ready = true;
		assertEquals("done", call.callOnMainThread("default", true, () -> {
			ranOn[0] = Thread.currentThread();
			return "done";
		}));
		assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
	}

	@Test
	public void fromAnotherThreadRunsOnTheLooperOrGivesTheDefault() throws Exception {
		Thread[] ranOn = new Thread[1];
		assertEquals("default", offMainThread(() -> call.callOnMainThread("default", true, () -> "never"), true));
		// With false the readiness check is skipped, so the callable runs on the looper thread
		// even while not ready.
		assertEquals("done", offMainThread(() -> call.callOnMainThread("default", false, () -> {
			ranOn[0] = Thread.currentThread();
			return "done";
		}), true));
		assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
		ready = true;
		assertEquals("ready", offMainThread(() -> call.callOnMainThread("default", true, () -> "ready"), true));

		// Nothing drains the looper, so the call cannot run, and the caller gets the default only
		// after waiting at least 2 s.
		long start = System.nanoTime();
		assertEquals("default", offMainThread(() -> call.callOnMainThread("default", true, () -> "late"), false));
		assertTrue(System.nanoTime() - start >= 2_000_000_000L);
	}
}
