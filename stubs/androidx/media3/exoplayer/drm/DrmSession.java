// Stand-in for media3's DrmSession: the offline licence key set id.
package androidx.media3.exoplayer.drm;

public interface DrmSession {
    byte[] getOfflineLicenseKeySetId();
}
