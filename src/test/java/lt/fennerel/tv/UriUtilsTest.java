package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

	@Test
	public void toUri() {
		assertSame(Uri.EMPTY, UriUtils.toUri(""));
		assertSame(Uri.EMPTY, UriUtils.toUri(null));
		Uri noScheme = UriUtils.toUri("host.lan:8080/p?q=1");
		assertEquals("http://host.lan:8080/p?q=1", noScheme.toString());
		assertEquals("host.lan", noScheme.getHost());
		assertEquals("https://h/x", UriUtils.toUri("https://h/x").toString());
		assertEquals("/x", UriUtils.toUri("http://h/x").getPath());
	}
}
