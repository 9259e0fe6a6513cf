package app.model;

/**
 * One item of a swimlane; its type tells how it is published ("chan" items become preview programs).
 */
public interface ContentMetadata {
    int getId();

    String getType();
}
