/*
 * Encrypts text with a symmetric key in CBC mode, decrypts it back, and RSA-encrypts raw bytes
 * with a public key. encrypt draws a fresh random IV per call and returns it with the ciphertext
 * in an EncryptedPayload, and decrypt needs that same IV and key. No state is kept between calls,
 * and every method logs failures instead of throwing them, returning null or an empty payload.
 */
package app.crypto;

import app.log.Logger2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CryptoHelper {
    /**
     * Returns null if any argument is null or if any step throws; otherwise returns the plaintext
     * read back through a CipherInputStream with the platform default charset, the same charset
     * encrypt writes with.
     */
    public String decrypt(byte[] ciphertext, byte[] iv, Key key) {
        String result = null;

        if(key == null || iv == null || ciphertext == null) {
            Logger2.error("Required data for decryption is NULL!");
            return result;
        }

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(ciphertext);

            // The cipher family comes from the key, so an "AES" key gives "AES/CBC/PKCS7Padding".
            Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            CipherInputStream cis = new CipherInputStream(bais, cipher);
            InputStreamReader isr = new InputStreamReader(cis);
            BufferedReader reader = new BufferedReader(isr);

            // Reading by lines turns every line break into System.lineSeparator() and drops a
            // trailing break, so "a\r\nb\n" comes back as "a" + separator + "b" rather than byte
            // for byte.
            result = reader.lines().collect(Collectors.joining(System.lineSeparator()));
            reader.close();
        } catch (Exception e) {
            Logger2.error("Exception when decrypting text: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null on any failure. With OAEP over SHA-512 the payload limit is the modulus size
     * minus 130 bytes, so a 2048-bit key (256 bytes) takes at most 126 bytes.
     */
    public byte[] encryptWithPublicKey(byte[] payload, RSAPublicKey publicKey) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA512AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = cipher.doFinal(payload);
        } catch (Exception e) {
            Logger2.error("Exception when getting encrypting with public key: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * On a null key or a caught exception the returned payload has null ciphertext and IV. Only
     * the listed checked exceptions are caught, so runtime exceptions reach the caller.
     */
    public EncryptedPayload encrypt(String plainText, Key key) {
        EncryptedPayload result = new EncryptedPayload();

        if(key == null) {
            Logger2.error("Encryption key is NULL!");
            return result;
        }

        try {
            SecureRandom random = new SecureRandom();
            // 16 bytes is the AES block size, which CBC requires as the IV length.
            byte[] iv = new byte[16];

            random.nextBytes(iv);
            IvParameterSpec ips = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ips);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CipherOutputStream cos = new CipherOutputStream(baos, cipher);
            OutputStreamWriter writer = new OutputStreamWriter(cos);

            writer.write(plainText);
            // Closing the writer closes the cipher stream, which runs the final cipher step and
            // writes the padded last block; reading baos before this would miss that block.
            writer.close();

            // Both fields are set only after a successful write, so a half-filled payload never
            // comes back.
            result.setCiphertext(baos.toByteArray());
            result.setIv(iv);
        } catch (NoSuchAlgorithmException nsae) {
            Logger2.error("NoSuchAlgorithmException when encrypting plain text: " + nsae.getLocalizedMessage());
            nsae.printStackTrace();
        } catch (NoSuchPaddingException npe) {
            Logger2.error("NoSuchPaddingException when encrypting plain text: " + npe.getLocalizedMessage());
            npe.printStackTrace();
        } catch (InvalidKeyException ike) {
            Logger2.error("InvalidKeyException when encrypting plain text: " + ike.getLocalizedMessage());
            ike.printStackTrace();
        } catch (InvalidAlgorithmParameterException iape) {
            Logger2.error("InvalidAlgorithmParameterException when encrypting plain text: " + iape.getLocalizedMessage());
            iape.printStackTrace();
        } catch (IOException ioe) {
            Logger2.error("IOException when encrypting plain text: " + ioe.getLocalizedMessage());
            ioe.printStackTrace();
        }

        return result;
    }
}
