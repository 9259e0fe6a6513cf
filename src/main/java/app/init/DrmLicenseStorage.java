/*
 * Keeps cached DRM license entries in encrypted shared preferences, one JSON string per license
 * id, as a process-wide singleton. getInstance returns null until initialize has run, and that
 * first call also passes a 24-hour period to the expired-entry removal receiver. The key request
 * callback writes entries with an expiry and no bytes, and updateLicenseBytes later fills in the
 * offline key set for persistent entries.
 */
package app.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import app.log.Logger2;

import lt.fennerel.tv.drm.RemoveExpiredDrmCodesReceiver;

public class DrmLicenseStorage {

    private static DrmLicenseStorage instance;

    private final SharedPreferences prefs;

    private DrmLicenseStorage(Context context) {
        prefs = createEncryptedPrefs(context.getApplicationContext());
        RemoveExpiredDrmCodesReceiver removeExpiredDrmCodesReceiver = new RemoveExpiredDrmCodesReceiver();
        removeExpiredDrmCodesReceiver.scheduleRemoval(context.getApplicationContext(), 24, TimeUnit.HOURS);
    }

    public static SharedPreferences createEncryptedPrefs(Context context) {
        try {
            // The master key is a 256-bit AES-GCM keystore key without padding. Keys are encrypted
            // with AES256-SIV, which gives the same ciphertext for the same name, so lookups by
            // license id still match. Values are encrypted with AES256-GCM.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    "_androidx_security_master_key_", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).
                    setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256).build();
            return EncryptedSharedPreferences.create(context, "drm_enc_shared_prefs",
                    new MasterKey.Builder(context).setKeyGenParameterSpec(spec).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException e) {
            Logger2.error("GeneralSecurityException when getting value: " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger2.error("IOException when when getting value: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Either failure leaves prefs null, and storeLicense then saves nothing.
        return null;

    }

    public static synchronized DrmLicenseStorage getInstance() {
        return instance;
    }

    public static DrmLicenseStorage initialize(Context context) {
        // Only the first call uses its context. Later calls return the existing instance.
        if (instance == null) {
            instance = new DrmLicenseStorage(context);
        }
        return instance;
    }

    public void removeLicense(String licenseId) {
        getPrefs().edit().remove(licenseId).apply();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void storeLicense(String licenseId, String licenseData, String expirationDate, boolean persistent) {
        CachedLicense cached = new CachedLicense(licenseData, expirationDate, persistent);
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(licenseId, cached.toJson());
        editor.apply();
    }

    public CachedLicense readLicense(String licenseId) {
        String json = getPrefs().getString(licenseId, null);
        if (json == null) {
            return null;
        }
        return new CachedLicense(json);
    }

    public void updateLicenseBytes(String licenseId, byte[] licenseBytes) {
        CachedLicense license = readLicense(licenseId);
        // Missing or non-persistent entries are left unchanged, and the stored expiry is kept. The
        // bytes are encoded without line breaks, and getLicenseBytes decodes them back.
        if (license != null && license.isPersistent()) {
            storeLicense(licenseId, Base64.encodeToString(licenseBytes, Base64.NO_WRAP), license.getExpirationDate(), license.isPersistent());
        }
    }
}
