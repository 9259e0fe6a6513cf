/*
 * Checks EdsLiveUrls.needsLiveEdsRefresh. Null and /live/eds/ URLs need a refresh unless their
 * query carries both begin and end, and a /vod/ URL does not.
 */
package player.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EdsLiveUrlsTest {

	@Test
	public void needsLiveEdsRefresh() {
		assertTrue(EdsLiveUrls.needsLiveEdsRefresh(null));
		assertTrue(EdsLiveUrls.needsLiveEdsRefresh("http://h/live/eds/ch1"));
		assertTrue(EdsLiveUrls.needsLiveEdsRefresh("http://h/live/eds/ch1?begin=1"));
		assertFalse(EdsLiveUrls.needsLiveEdsRefresh("http://h/live/eds/ch1?begin=1&end=2"));
		assertFalse(EdsLiveUrls.needsLiveEdsRefresh("http://h/vod/ch1"));
	}
}
