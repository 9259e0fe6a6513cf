/*
 * Checks SafetyNetNonceClient.fetchTokenWithRetry under Robolectric. With a nonce and five
 * attempts, it must return a URL-safe Base64 token whose JSON claims carry that nonce and the
 * app's package name. With an empty nonce, it must return an empty string.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafetyNetNonceClientTest {

	@Test
	public void tokenCarriesNonceAndFailureGivesEmpty() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String token = SafetyNetNonceClient.fetchTokenWithRetry("bm9uY2UtMTIzNDU2Nzg5MDEy", 5, context);
		// The whole token is decoded in one piece, so the test expects a single URL-safe Base64
		// JSON object, not a dotted structure.
		JSONObject claims = new JSONObject(new String(Base64.decode(token, Base64.URL_SAFE), StandardCharsets.UTF_8));
		assertEquals("bm9uY2UtMTIzNDU2Nzg5MDEy", claims.getString("nonce"));
		assertEquals(context.getPackageName(), claims.getString("requestPackageName"));

		// Every attempt fails without a nonce; after the retries the caller gets "".
		assertEquals("", SafetyNetNonceClient.fetchTokenWithRetry("", 5, context));
	}
}
