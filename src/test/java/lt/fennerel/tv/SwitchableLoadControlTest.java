package lt.fennerel.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SwitchableLoadControlTest {

	@Test
	public void forcedControlAlwaysLoadsElseDefaultPolicyDecides() {
		// The buffer durations MainActivity builds it with.
		SwitchableLoadControl control = new SwitchableLoadControl(50000, 50000, 2500, 5000);
		assertTrue(control.c(null, null, 10_000_000L, 1f, false, 0));
		assertFalse(control.c(null, null, 50_000_000L, 1f, false, 0));
		control.setForceContinue(true);
		assertTrue(control.c(null, null, 60_000_000L, 1f, true, 0));
		control.setForceContinue(false);
		assertFalse(control.c(null, null, 60_000_000L, 1f, false, 0));
	}

	@Test
	public void defaultPolicyKeepsItsDecisionBetweenMinimumAndMaximum() {
		SwitchableLoadControl control = new SwitchableLoadControl(15000, 50000, 2500, 5000);
		assertTrue(control.c(null, null, 1_000_000L, 1f, false, 0));
		assertTrue(control.c(null, null, 20_000_000L, 1f, false, 0));
		// Reaching the byte target stops loading, and it stays stopped until below the minimum.
		assertFalse(control.c(null, null, 20_000_000L, 1f, true, 0));
		assertFalse(control.c(null, null, 20_000_000L, 1f, false, 0));
		// Double speed doubles the minimum: 20 s is below 30 s.
		assertTrue(control.c(null, null, 20_000_000L, 2f, false, 0));
		// Below the minimum, a reached byte target still stops loading.
		assertFalse(control.c(null, null, 1_000_000L, 1f, true, 0));
	}
}
