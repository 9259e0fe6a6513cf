/*
 * Holds one ciphertext and the IV it was encrypted with, as raw bytes or as single-line Base64
 * strings from the NO_WRAP flag. The setters store the given arrays directly.
 */
package app.crypto;

import android.util.Base64;

public class EncryptedPayload {
    private byte[] ciphertext;
    private byte[] iv;

    public byte[] getCiphertext() {
        return ciphertext;
    }

    /**
     * NO_WRAP keeps the Base64 text on one line with no trailing newline, so it can be embedded as
     * is.
     */
    public String getCiphertextBase64() {
        return Base64.encodeToString(ciphertext, Base64.NO_WRAP);
    }

    public byte[] getIv() {
        return iv;
    }

    public String getIvBase64() {
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public void setCiphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
