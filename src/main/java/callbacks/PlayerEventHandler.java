package callbacks;

/**
 * The receiver that PlayerEventLogger is built with; the logger keeps it and calls nothing on it.
 */
public interface PlayerEventHandler {
}
