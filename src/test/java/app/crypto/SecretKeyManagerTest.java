/*
 * Robolectric tests of encrypted settings and of SecretKeyManager's key life cycle. A value
 * written with putEncryptedSetting reads back in plain form, while the enc_shared_prefs store
 * shows neither its name nor its text. The manager creates a 32-byte key on first use and returns
 * that same key until rotateKey. After rotation the old key is the previous key and the new one is
 * also the HMAC key. An expired entry is kept as it is, but an entry that cannot be parsed is
 * replaced by a fresh key.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.SecretKey;

import lt.fennerel.tv.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecretKeyManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void encryptedSettingKeepsValue() {
		assertFalse(DeviceUtils.hasSetting(context, "portal.secret"));
		assertNull(DeviceUtils.getEncryptedSetting(context, "portal.secret"));

		DeviceUtils.putEncryptedSetting(context, "portal.secret", "s3cr=t value");

		assertTrue(DeviceUtils.hasSetting(context, "portal.secret"));
		assertEquals("s3cr=t value", DeviceUtils.getEncryptedSetting(context, "portal.secret"));
		String stored = context.getSharedPreferences("enc_shared_prefs", Context.MODE_PRIVATE).getAll().toString();
		assertFalse(stored, stored.contains("portal.secret") || stored.contains("s3cr=t"));
	}

	@Test
	public void createsRotatesAndReportsValidity() throws Exception {
		SecretKeyManager manager = new SecretKeyManager(context);
		// Nothing has been stored yet, so no key counts as valid.
		assertFalse(manager.isKeyValid());

		SecretKey first = manager.getOrCreateKey();
		assertEquals(32, first.getEncoded().length);
		// A second call must return the stored key rather than make another.
		assertArrayEquals(first.getEncoded(), manager.getOrCreateKey().getEncoded());
		assertNull(manager.getPreviousKey());
		// The check runs a few milliseconds after the key was created.
		Thread.sleep(5);
		assertTrue(manager.isKeyValid());

		manager.rotateKey();
		SecretKey second = manager.getOrCreateKey();
		assertFalse(Arrays.equals(first.getEncoded(), second.getEncoded()));
		assertArrayEquals(first.getEncoded(), manager.getPreviousKey().getEncoded());
		assertArrayEquals(second.getEncoded(), manager.getHmacKey().getEncoded());
	}

	@Test
	public void expiredOrUnreadableKey() {
		SecretKeyManager manager = new SecretKeyManager(context);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -2);
		Calendar until = Calendar.getInstance();
		until.add(Calendar.DAY_OF_MONTH, -1);
		// Writes an entry straight into the setting the manager reads its current key from, with a
		// validity window that ended a day ago.
		DeviceUtils.putEncryptedSetting(context, "FENNEREL_SYM_KEY_CURRENT", new KeyEntry(new byte[32], from, until).toJson());
		assertFalse(manager.isKeyValid());
		// Expiry does not replace the key; only rotation does.
		assertArrayEquals(new byte[32], manager.getOrCreateKey().getEncoded());

		// Text that is not JSON cannot be read as a KeyEntry, so the next getOrCreateKey makes and
		// stores a new key, and later calls return that key unchanged.
		DeviceUtils.putEncryptedSetting(context, "FENNEREL_SYM_KEY_CURRENT", "{not json");
		SecretKey replaced = manager.getOrCreateKey();
		assertNotNull(replaced);
		assertArrayEquals(replaced.getEncoded(), manager.getOrCreateKey().getEncoded());
	}
}
