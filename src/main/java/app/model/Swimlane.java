package app.model;

import android.net.Uri;

/**
 * A row of content on the home screen, published as one preview channel under its id.
 */
public class Swimlane {
    private final String id;
    private final String description;
    private final int posterSize;

    public Swimlane(String id, String title, String description, int posterSize) {
        this.id = id;
        this.description = description;
        this.posterSize = posterSize;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getPosterSize() {
        return posterSize;
    }

    /** The swimlane JSON carries no logo, so the channel gets none. */
    public Uri getLogoUri() {
        return null;
    }
}
