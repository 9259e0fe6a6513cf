// Stand-in for media3's ExoMediaDrm (obfuscated as y.a0_2): the device's DRM, with KeyRequest
// (a_2: a = data, b = licence server URL), ProvisionRequest (d_2: a = data, b = default URL) and
// Provider (c_2).
package y;

import java.util.UUID;

public interface a0_2 {
    int KEY_TYPE_STREAMING = 1;
    int KEY_TYPE_OFFLINE = 2;

    byte[] openSession();

    a_2 getKeyRequest(byte[] sessionId, byte[] initData, int keyType);

    /** Returns the key set id for offline keys, else null. */
    byte[] provideKeyResponse(byte[] sessionId, byte[] response);

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    void closeSession(byte[] sessionId);

    final class a_2 {
        private final byte[] data;
        private final String licenseServerUrl;

        public a_2(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }

        public byte[] a() {
            return data;
        }

        public String b() {
            return licenseServerUrl;
        }
    }

    final class d_2 {
        private final byte[] data;
        private final String defaultUrl;

        public d_2(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] a() {
            return data;
        }

        public String b() {
            return defaultUrl;
        }
    }

    interface c_2 {
        a0_2 a(UUID uuid);
    }
}
