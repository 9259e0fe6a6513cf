// Stand-in for media3's MediaDrmCallback (obfuscated as y.l0_2): b = executeProvisionRequest,
// a = executeKeyRequest; each returns the server's response.
package y;

import java.util.UUID;

public interface l0_2 {
    byte[] b(UUID uuid, a0_2.d_2 request) throws m0_2;

    byte[] a(UUID uuid, a0_2.a_2 request) throws m0_2;
}
