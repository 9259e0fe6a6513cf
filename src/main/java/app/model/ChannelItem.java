/*
 * Immutable value for one live channel of a swimlane: id, poster URI, title and description, all
 * set once in the constructor. getType returns the fixed tag "chan", which marks the item for
 * publishing as a preview program, and getDurationMillis returns 0 because a live channel has no
 * length.
 */
package app.model;

import android.net.Uri;

/**
 * A live channel of a swimlane, published as a preview program; a live channel has no duration.
 */
public class ChannelItem implements ContentMetadata {
    private final int id;
    private final Uri posterArtUri;
    private final String title;
    private final String description;

    public ChannelItem(int id, Uri posterArtUri, int posterSize, String title, String description) {
        this.id = id;
        this.posterArtUri = posterArtUri;
        this.title = title;
        this.description = description;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "chan";
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Uri getPosterArtUri() {
        return posterArtUri;
    }

    public int getDurationMillis() {
        return 0;
    }
}
