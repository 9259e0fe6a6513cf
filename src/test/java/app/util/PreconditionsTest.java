/*
 * Checks Preconditions under Robolectric, where the test runs on the main thread. The main-thread
 * checks must therefore throw there and pass on a worker thread. The other checks turn a false
 * state or a null into an exception carrying the given message.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreconditionsTest {

	@Test
	public void checkNotOnMainThread() throws Exception {
		// The message given is passed through unchanged.
		assertEquals("m", assertThrows(IllegalStateException.class, () -> Preconditions.checkNotOnMainThread("m")).getMessage());
		assertThrows(IllegalStateException.class, Preconditions::assertNotOnMainThread);
		FutureTask<Object> offMain = new FutureTask<>(() -> {
			Preconditions.checkNotOnMainThread("m");
			Preconditions.assertNotOnMainThread();
			return "ok";
		});
		new Thread(offMain).start();
		// get rethrows any failure from the worker, so "ok" shows that both checks passed off the
		// main thread.
		assertEquals("ok", offMain.get());
	}

	@Test
	public void checkStateAndNullChecks() {
		Preconditions.checkState(true, "unused");
		// The message object is turned into text, so null gives "null" and 7 gives "7".
		assertEquals("null", assertThrows(IllegalStateException.class, () -> Preconditions.checkState(false, null)).getMessage());
		assertEquals("7", assertThrows(IllegalStateException.class, () -> Preconditions.checkState(false, 7)).getMessage());
		assertEquals("x", Preconditions.checkNotNull("x"));
		// Without a message the exception says "null reference"; when the argument is not null,
		// checkNotNull returns it.
		assertEquals("null reference", assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null)).getMessage());
		assertEquals("y", Preconditions.checkNotNullWithMessage("y", "arg"));
		assertEquals("arg", assertThrows(NullPointerException.class, () -> Preconditions.checkNotNullWithMessage(null, "arg")).getMessage());
		assertEquals("null", assertThrows(NullPointerException.class, () -> Preconditions.checkNotNullWithMessage(null, null)).getMessage());
	}
}
