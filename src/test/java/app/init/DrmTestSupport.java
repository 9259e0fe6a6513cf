package app.init;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.UUID;

/** What the DRM tests share: a fresh licence storage, and a track format carrying PSSH boxes. */
public final class DrmTestSupport {

    /** The storage singleton outlives a Robolectric test; drop it so each test opens its own. */
    public static DrmLicenseStorage freshStorage(Context context) throws Exception {
        Field instance = DrmLicenseStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DrmLicenseStorage.initialize(context);
    }

    /** A version 1 PSSH box with one key id (bytes 32 to 47) and no data. */
    static byte[] psshV1(UUID systemId, UUID keyId) {
        return ByteBuffer.allocate(52).putInt(52).putInt(0x70737368).putInt(0x01000000)
                .putLong(systemId.getMostSignificantBits()).putLong(systemId.getLeastSignificantBits())
                .putInt(1).putLong(keyId.getMostSignificantBits()).putLong(keyId.getLeastSignificantBits())
                .putInt(0).array();
    }

    /** A format with a common PSSH box for the key id, and a Widevine one when asked. */
    static Format format(UUID keyId, boolean withWidevine) {
        DrmInitData.SchemeData common = new DrmInitData.SchemeData(C.COMMON_PSSH_UUID, psshV1(C.COMMON_PSSH_UUID, keyId));
        DrmInitData drmInitData = withWidevine
                ? new DrmInitData(common, new DrmInitData.SchemeData(C.WIDEVINE_UUID, psshV1(C.WIDEVINE_UUID, keyId)))
                : new DrmInitData(common);
        return new Format.Builder().setId("v1").setDrmInitData(drmInitData).build();
    }

    private DrmTestSupport() {}
}
