// Stand-in for media3's DrmInitData: the DRM scheme data a Format carries (PSSH boxes per scheme).
package androidx.media3.common;

import java.util.UUID;

/**
 * Keeps scheme data in the given order, where media3's constructor sorts it.
 */
public final class DrmInitData {
    private final SchemeData[] schemeDatas;
    public final int schemeDataCount;

    public DrmInitData(SchemeData... schemeDatas) {
        this.schemeDatas = schemeDatas.clone();
        this.schemeDataCount = schemeDatas.length;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    public static final class SchemeData {
        public final UUID uuid;
        public final byte[] data;

        public SchemeData(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }

        public boolean matches(UUID schemeUuid) {
            return uuid.equals(schemeUuid);
        }
    }
}
