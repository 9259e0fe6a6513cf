/*
 * ExpiringCache answers isCached true only on its first call and false after that; clear makes the
 * next call true again.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpiringCacheTest {

	@Test
	public void answersTrueOnceUntilCleared() {
		ExpiringCache cache = new ExpiringCache();
		assertTrue(cache.isCached());
		assertFalse(cache.isCached());
		cache.clear();
		assertTrue(cache.isCached());
		assertFalse(cache.isCached());
	}
}
