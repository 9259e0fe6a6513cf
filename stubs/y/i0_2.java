// Stand-in for media3's FrameworkMediaDrm (obfuscated as y.i0_2; d = its default provider). A
// plain stand-in for the device's DRM: sessions are ids, a key request carries the init data as
// it is, and offline keys get a fresh key set id. Nothing is decrypted.
package y;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class i0_2 implements a0_2 {
    public static final a0_2.c_2 d = i0_2::new;

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Integer> keyTypes = new HashMap<>();

    private i0_2(UUID uuid) {}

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
    public synchronized a_2 getKeyRequest(byte[] sessionId, byte[] initData, int keyType) {
        keyTypes.put(Arrays.toString(sessionId), keyType);
        return new a_2(initData, "");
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
