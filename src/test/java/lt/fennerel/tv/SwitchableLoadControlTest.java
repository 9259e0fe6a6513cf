/*
 * Checks that SwitchableLoadControl follows its default start policy until forced, then starts
 * whatever is buffered, and goes back to the policy once the flag is cleared.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;

import org.junit.Test;

public class SwitchableLoadControlTest {

	@Test
	public void forcedControlAlwaysStartsElseDefaultPolicyDecides() {
		// The buffer durations MainActivity builds it with.
		SwitchableLoadControl control = new SwitchableLoadControl(50000, 50000, 2500, 5000);
		// 1_000_000 µs is 1 s of buffer, below the 2500 ms passed to the constructor, so playback
		// waits; 3 s is enough.
		assertFalse(control.shouldStartPlayback(null, null, 1_000_000L, 1f, false, C.TIME_UNSET));
		assertTrue(control.shouldStartPlayback(null, null, 3_000_000L, 1f, false, C.TIME_UNSET));
		control.setForceContinue(true);
		assertTrue(control.shouldStartPlayback(null, null, 0, 1f, true, C.TIME_UNSET));
		control.setForceContinue(false);
		// With the rebuffering flag set, 3 s no longer suffices, which agrees with the 5000 ms
		// value passed for that case.
		assertFalse(control.shouldStartPlayback(null, null, 3_000_000L, 1f, true, C.TIME_UNSET));
	}
}
