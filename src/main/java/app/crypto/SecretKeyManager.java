/*
 * Keeps two AES keys in encrypted settings, a current one and a previous one, each stored as
 * KeyEntry JSON. storeKey and rotateKey make a new 256-bit key current and move the old current
 * into the previous slot with its end time pushed back, so data sealed just before a rotation can
 * still be read. getOrCreateKey creates a key on first use, the HMAC getters derive signing keys
 * from the same bytes, and loadPublicKey reads an RSA public key bundled as a raw resource.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import app.log.Logger2;

import io.jsonwebtoken.security.Keys;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.stream.Collectors;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import lt.fennerel.tv.AppConstants;
import lt.fennerel.tv.DeviceUtils;

public class SecretKeyManager {
    /**
     * Setting names for the two key slots; storeKey writes both and the load methods read them.
     */
    private static final String AES_KEY_CURRENT = "FENNEREL_SYM_KEY_CURRENT";
    private static final String AES_KEY_PREVIOUS = "FENNEREL_SYM_KEY_PREVIOUS";

    private final Context context;

    public SecretKeyManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null if no strong SecureRandom or AES generator is available; storeKey then does
     * nothing.
     */
    private SecretKey generateKey() {
        SecretKey secretKey = null;

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstanceStrong();
            keyGenerator.init(256, secureRandom);
            secretKey = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException nsae) {
            Logger2.error("NoSuchAlgorithmException when getting instance of KeyGenerator: " + nsae.getLocalizedMessage());
            nsae.printStackTrace();
        }

        return secretKey;
    }

    /**
     * Returns null when the setting is missing, empty or not valid KeyEntry JSON.
     */
    private KeyEntry loadKeyEntry(String identifier) {
        String json = DeviceUtils.getEncryptedSetting(context, identifier);

        KeyEntry result = null;

        if(json == null || json.isEmpty()) {
            return result;
        }

        result = KeyEntry.fromJson(json);

        return result;
    }

    /**
     * A null key returns early, so a failed generation leaves both slots untouched.
     */
    private void storeKey(SecretKey secretKey) {
        if(secretKey == null) {
            return;
        }

        Calendar validFrom = Calendar.getInstance();
        Calendar validUntil = Calendar.getInstance();
        // The end time is now moved forward by an amount taken from AppConstants, applied to the
        // Calendar field that AppConstants also supplies.
        validUntil.add(AppConstants.retryDelaySeconds, AppConstants.drmClearHours);

        KeyEntry entry = new KeyEntry(secretKey.getEncoded(), validFrom, validUntil);

        // If the current slot holds something that cannot be parsed or has no dates, nothing is
        // written to the previous slot, but the current slot is still overwritten below.
        if(DeviceUtils.hasSetting(context, AES_KEY_CURRENT)) {
            KeyEntry currentKeyEntry = loadKeyEntry(AES_KEY_CURRENT);

            // The outgoing key stays usable as the previous key for 15 more minutes
            if(currentKeyEntry != null && currentKeyEntry.getValidFrom() != null && currentKeyEntry.getValidUntil() != null) {
                Calendar cur = currentKeyEntry.getValidUntil();
                cur.add(Calendar.MINUTE, 15);
                currentKeyEntry.setValidUntil(cur);
                DeviceUtils.putEncryptedSetting(context, AES_KEY_PREVIOUS, currentKeyEntry.toJson());
            }
        } else {
            // On first storage there is no old key to keep, so only the current slot is written.
            DeviceUtils.putEncryptedSetting(context, AES_KEY_CURRENT, entry.toJson());
            return;
        }

        DeviceUtils.putEncryptedSetting(context, AES_KEY_CURRENT, entry.toJson());
    }

    /**
     * Returns FALSE when no current entry can be loaded, and also when either date is missing.
     */
    public Boolean isKeyValid() {
        KeyEntry keyEntry = loadKeyEntry(AES_KEY_CURRENT);

        if(keyEntry == null) {
            return Boolean.FALSE;
        }

        Calendar cal = Calendar.getInstance();
        Calendar from = keyEntry.getValidFrom();
        Calendar until = keyEntry.getValidUntil();

        // Both comparisons are strict, so at the exact start or end moment the key is not valid.
        return from != null && until != null && from.before(cal) && until.after(cal);
    }

    /**
     * Validity dates are not consulted here: an existing, readable current entry is returned even
     * after its end time. A new key is generated only when the slot is missing or cannot be
     * parsed, and null is returned if generation fails.
     */
    public SecretKey getOrCreateKey() {
        SecretKey key = null;

        try {
            if(!DeviceUtils.hasSetting(context, AES_KEY_CURRENT)) {
                Logger2.error("Key not found. Generating new key.");
                key = generateKey();
                storeKey(key);
            } else {
                KeyEntry entry = loadKeyEntry(AES_KEY_CURRENT);

                if(entry == null) {
                    key = generateKey();
                    storeKey(key);
                } else {
                    key = entry.toSecretKey();
                }
            }
        } catch(IllegalArgumentException iae) {
            Logger2.error("IllegalArgumentException when generating new AES key: " + iae.getLocalizedMessage());
            iae.printStackTrace();
        }

        return key;
    }

    /**
     * The HMAC key uses the same bytes as the current AES key; with jjwt a 32-byte key gives an
     * HMAC-SHA-256 key.
     */
    public SecretKey getHmacKey() {
        return Keys.hmacShaKeyFor(getOrCreateKey().getEncoded());
    }

    /**
     * Returns null when no previous key has been stored yet, as before the first rotation.
     */
    public SecretKey getPreviousKey() {
        KeyEntry keyEntry = loadKeyEntry(AES_KEY_PREVIOUS);
        if(keyEntry != null) {
            return keyEntry.toSecretKey();
        }

        return null;
    }

    public SecretKey getPreviousHmacKey() {
        Key previousKey = getPreviousKey();

        if(previousKey != null) {
            return Keys.hmacShaKeyFor(previousKey.getEncoded());
        }

        return null;
    }

    /**
     * Returns null on any failure, including a missing resource, bad Base64 or a key that is not
     * RSA.
     */
    public RSAPublicKey loadPublicKey() {
        RSAPublicKey publicKey = null;
        final String KEY_RESOURCE_NAME = "pub_k";

        try {
            int pubKeyId = context.getResources().getIdentifier(KEY_RESOURCE_NAME, "raw", context.getPackageName());
            // getIdentifier gives 0 for an unknown name, and openRawResource then throws, which
            // the catch below handles.
            InputStream inputStream = context.getResources().openRawResource(pubKeyId);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            final String publicKeyPEM = reader.lines().collect(Collectors.joining(System.lineSeparator()));

            reader.close();

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The resource text must decode as Base64 to an X.509 SubjectPublicKeyInfo structure.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyPEM, Base64.NO_WRAP));
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            Logger2.error("Exception when getting public key: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * Always makes a new key current, even when the current one is still valid.
     */
    public void rotateKey() {
        storeKey(generateKey());
    }
}
