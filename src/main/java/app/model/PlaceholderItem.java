package app.model;

/**
 * An item of a type that is not published; it carries no content.
 */
public class PlaceholderItem implements ContentMetadata {
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getType() {
        return "placeholder";
    }
}
