package timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import a3.g_2;

import java.time.Duration;

import org.junit.Test;

public class RefillTest {

	@Test
	public void refillOfRejectsBadConfiguration() {
		assertThrows(IllegalArgumentException.class, () -> Refill.of(1, null));
		assertThrows(IllegalArgumentException.class, () -> Refill.of(0, Duration.ofSeconds(1)));
		assertThrows(IllegalArgumentException.class, () -> Refill.of(-1, Duration.ofSeconds(1)));
		assertThrows(IllegalArgumentException.class, () -> Refill.of(1, Duration.ZERO));
		assertThrows(IllegalArgumentException.class, () -> Refill.of(1001, Duration.ofNanos(1000)));
		assertEquals(1000, Refill.of(1000, Duration.ofNanos(1000)).tokens);
	}

	@Test
	public void bucketRefillsWholePeriodsUpToCapacity() {
		long[] now = {0};
		TimeSource clock = new TimeSource() {
			public boolean usesMillis() {
				return false;
			}

			public long now() {
				return now[0];
			}
		};
		g_2 bucket = new g_2(new b_2[] {b_2.b(3, Refill.of(2, Duration.ofNanos(100)))}, clock);
		assertTrue(bucket.f(3));
		assertFalse(bucket.f(1));
		now[0] = 99;
		assertFalse(bucket.f(1));
		now[0] = 150;
		assertTrue(bucket.f(2));
		assertFalse(bucket.f(1));
		// The half period passed at 150 counts towards the next refill.
		now[0] = 200;
		assertTrue(bucket.f(2));
		now[0] = 100_000;
		assertFalse(bucket.f(4));
		assertTrue(bucket.f(3));
		bucket.b();
		assertTrue(bucket.f(3));
	}
}
