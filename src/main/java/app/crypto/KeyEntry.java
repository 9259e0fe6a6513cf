/*
 * Represents a symmetric key's raw bytes together with the window in which it counts as valid. It
 * converts to and from JSON with Gson, with byte arrays going through ByteArrayAdapter, and turns
 * the bytes into an AES SecretKey. The getters return the stored Calendar objects themselves, so a
 * caller that changes them changes the entry.
 */
package app.crypto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import app.json.ByteArrayAdapter;
import app.log.Logger2;

import java.util.Calendar;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyEntry {
    private byte[] keyBytes;
    private Calendar validFrom;
    private Calendar validUntil;

    public KeyEntry(byte[] keyBytes, Calendar validFrom, Calendar validUntil) {
        this.keyBytes = keyBytes;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
    }

    /**
     * Returns null when the JSON is malformed; Gson also yields null for a null or empty string.
     * Both cases read as "no entry" to callers.
     */
    public static KeyEntry fromJson(String jsonString) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(byte[].class, new ByteArrayAdapter());

        Gson gson = builder.create();

        KeyEntry keyEntry = null;

        try {
            keyEntry = gson.fromJson(jsonString, KeyEntry.class);
        } catch(JsonSyntaxException jse) {
            Logger2.error("JsonSyntaxException when parsing json: " + jse.getLocalizedMessage());
            jse.printStackTrace();
        }

        return keyEntry;
    }

    public Calendar getValidFrom() {
        return validFrom;
    }

    public Calendar getValidUntil() {
        return validUntil;
    }

    /**
     * Returns null when there are no key bytes. The algorithm is always labelled "AES" whatever
     * the byte length.
     */
    public SecretKey toSecretKey() {
        byte[] localKeyBytes = keyBytes;

        SecretKey result = null;

        try {
            // The empty-array check matters because SecretKeySpec throws IllegalArgumentException
            // on empty key material.
            if (localKeyBytes != null && localKeyBytes.length > 0) {
                result = new SecretKeySpec(keyBytes, "AES");
            }
        } catch(IllegalArgumentException iae) {
            Logger2.error("IllegalArgumentException when casting SecretKey: " + iae.getLocalizedMessage());
            iae.printStackTrace();
        }

        return result;
    }

    public void setValidUntil(Calendar validUntil) {
        this.validUntil = validUntil;
    }

    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(byte[].class, new ByteArrayAdapter());
        return builder.disableHtmlEscaping().create().toJson(this);
    }
}
