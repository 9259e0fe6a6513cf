/*
 * Holds one cached DRM license entry, made of base64 license bytes, an expiry string and a
 * persistent flag, and converts it to and from the JSON stored for each license id. JSON or expiry
 * text that cannot be read falls back to values that read as already expired.
 */
package app.init;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class CachedLicense {
    private static final Gson GSON = new GsonBuilder().create();

    public CachedLicense(String licenseData, String expirationData, boolean persistent) {
        this.licenseData = licenseData;
        this.expirationDate = expirationData;
        this.persistent = persistent;
    }

    public CachedLicense(String json) {
        try {
            CachedLicense restored = (CachedLicense) GSON.fromJson(json, CachedLicense.class);
            licenseData = restored.licenseData;
            expirationDate = restored.expirationDate;
            persistent = restored.persistent;
        } catch (Exception e) {
            // A parse failure, including a null result from empty input, leaves licenseData null
            // and sets an expiry that getExpiration cannot parse. The entry then reads as expired
            // and has no bytes.
            persistent = false;
            expirationDate = LocalDate.MIN.toString();
        }
    }

    // Stored JSON uses the short keys "a", "b" and "c"
    @SerializedName("a")
    private String licenseData;
    @SerializedName("b")
    private String expirationDate;
    @SerializedName("c")
    private boolean persistent;

    public ZonedDateTime getExpiration() {
        try {
            return ZonedDateTime.parse(expirationDate);
        }  catch (Exception e) {
            // This fallback lies before any current time, so callers that compare it with now
            // treat the entry as expired.
            return LocalDateTime.MIN.atZone(ZoneId.of("UTC"));
        }
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public byte[] getLicenseBytes() {
        if (licenseData == null || licenseData.isEmpty()) return null;
        return Base64.decode(licenseData, Base64.DEFAULT);
    }

    public boolean isPersistent() { return persistent; }

    public String toJson() {
        return GSON.toJson(this);
    }
}
