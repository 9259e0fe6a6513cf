// Stand-in for media3's ExoMediaDrm: the device's DRM, with its KeyRequest, ProvisionRequest and
// Provider.
package androidx.media3.exoplayer.drm;

import java.util.UUID;

public interface ExoMediaDrm {
    int KEY_TYPE_STREAMING = 1;
    int KEY_TYPE_OFFLINE = 2;

    byte[] openSession();

    KeyRequest getKeyRequest(byte[] sessionId, byte[] initData, int keyType);

    /** Returns the key set id for offline keys, else null. */
    byte[] provideKeyResponse(byte[] sessionId, byte[] response);

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    void closeSession(byte[] sessionId);

    final class KeyRequest {
        private final byte[] data;
        private final String licenseServerUrl;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }
    }

    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    interface Provider {
        ExoMediaDrm acquireExoMediaDrm(UUID uuid);
    }
}
