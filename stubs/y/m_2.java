// Stand-in for media3's DrmSession (obfuscated as y.m_2): g() = the offline licence key set id.
package y;

public interface m_2 {
    byte[] g();
}
