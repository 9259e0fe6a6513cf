/*
 * Robolectric tests of KeyEntry's JSON round trip. The key bytes must come back as an AES
 * SecretKey and both Calendar bounds must keep their milliseconds. Absent or empty key bytes give
 * no key, and truncated JSON gives no entry at all.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyEntryTest {

	@Test
	public void survivesToJsonAndFromJson() {
		byte[] key = {(byte) 0x85, (byte) 0xda, 39, 51, 99, 6, 57, 11, 90, 87, 85, 93, 33, 92, 78, 118};
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(1_000_000L);
		Calendar until = Calendar.getInstance();
		until.setTimeInMillis(2_000_000L);
		String json = new KeyEntry(key, from, until).toJson();
		// The key is written under keyBytes as padded standard Base64, so this exact text pins the
		// encoding flavour.
		assertTrue(json, json.contains("\"keyBytes\":\"+/8BAgMEBQYHCAkKCwwNDg==\""));

		KeyEntry read = KeyEntry.fromJson(json);
		assertArrayEquals(key, read.toSecretKey().getEncoded());
		assertEquals("AES", read.toSecretKey().getAlgorithm());
		assertEquals(1_000_000L, read.getValidFrom().getTimeInMillis());
		assertEquals(2_000_000L, read.getValidUntil().getTimeInMillis());
	}

	@Test
	public void missingKeyAndBadJson() {
		KeyEntry empty = KeyEntry.fromJson(new KeyEntry(null, null, null).toJson());
		assertNull(empty.toSecretKey());
		assertNull(KeyEntry.fromJson("{\"keyBytes\":\"\"}").toSecretKey());
		// Malformed JSON makes fromJson return null instead of throwing.
		assertNull(KeyEntry.fromJson("{\"keyBytes\":"));
	}
}
