// Stand-in for media3's DrmSessionManagerProvider (obfuscated as y.w_2): a = get(mediaItem).
package y;

import androidx.media3.common.MediaItem;

public interface w_2 {
    u_2 a(MediaItem mediaItem);
}
