// Stand-in for media3's FrameworkMediaDrm and its DEFAULT_PROVIDER. A plain stand-in for the
// device's DRM: sessions are ids, a key request carries the init data as it is, and offline keys
// get a fresh key set id. Nothing is decrypted.
package androidx.media3.exoplayer.drm;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm {
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = FrameworkMediaDrm::new;

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Integer> keyTypes = new HashMap<>();

    private FrameworkMediaDrm(UUID uuid) {}

    private static byte[] randomId() {
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        return id;
    }

    @Override
    public synchronized byte[] openSession() {
        byte[] sessionId = randomId();
        keyTypes.put(Arrays.toString(sessionId), KEY_TYPE_STREAMING);
        return sessionId;
    }

    @Override
    public synchronized KeyRequest getKeyRequest(byte[] sessionId, byte[] initData, int keyType) {
        keyTypes.put(Arrays.toString(sessionId), keyType);
        return new KeyRequest(initData, "");
    }

    @Override
    public synchronized byte[] provideKeyResponse(byte[] sessionId, byte[] response) {
        Integer keyType = keyTypes.get(Arrays.toString(sessionId));
        return keyType != null && keyType == KEY_TYPE_OFFLINE ? randomId() : null;
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {}

    @Override
    public synchronized void closeSession(byte[] sessionId) {
        keyTypes.remove(Arrays.toString(sessionId));
    }
}
