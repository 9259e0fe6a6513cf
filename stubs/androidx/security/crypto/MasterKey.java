// Stand-in for androidx.security.crypto.MasterKey (security-crypto library, not served here).
// Robolectric has no AndroidKeyStore, so the AES key of each alias is generated once and kept
// Base64-encoded in a private shared-preferences file of this stand-in.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class MasterKey {
    static final String DEFAULT_ALIAS = "_androidx_security_master_key_";
    private static final String KEY_FILE = "androidx_security_crypto_stub_keys";

    final SecretKey key;

    private MasterKey(SecretKey key) {
        this.key = key;
    }

    public static final class Builder {
        private final Context context;
        private KeyGenParameterSpec spec;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setKeyGenParameterSpec(KeyGenParameterSpec spec) {
            this.spec = spec;
            return this;
        }

        /** Only a 256-bit AES-GCM spec without padding under the default alias is taken. */
        public MasterKey build() throws GeneralSecurityException, IOException {
            // The library also requires the encrypt and decrypt purposes and reports a wrong spec
            // with IllegalArgumentException. This stub never looks at purposes and throws
            // InvalidAlgorithmParameterException instead.
            if (spec == null || !DEFAULT_ALIAS.equals(spec.getKeystoreAlias()) || spec.getKeySize() != 256
                    || !Arrays.asList(spec.getBlockModes()).equals(Arrays.asList("GCM"))
                    || !Arrays.asList(spec.getEncryptionPaddings()).equals(Arrays.asList("NoPadding"))) {
                throw new InvalidAlgorithmParameterException("expected a 256-bit AES/GCM/NoPadding spec for alias " + DEFAULT_ALIAS);
            }
            synchronized (MasterKey.class) {
                SharedPreferences keys = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
                String stored = keys.getString(spec.getKeystoreAlias(), null);
                if (stored == null) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                    if (!keys.edit().putString(spec.getKeystoreAlias(), stored).commit()) {
                        throw new IOException("could not store master key");
                    }
                }
                return new MasterKey(new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES"));
            }
        }
    }
}
