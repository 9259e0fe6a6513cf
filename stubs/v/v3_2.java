// Stand-in for media3's PlayerId (obfuscated as v.v3_2): an opaque player identity handed to
// DRM session managers.
package v;

public final class v3_2 {
}
