/*
 * Maps a list to a new object; callers cast the result.
 */
package app.media.playlist;

import java.util.List;

public interface ListTransformer {
    Object transform(List list);
}
