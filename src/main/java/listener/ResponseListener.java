package listener;

/**
 * Kept by ResponseListenerRequestBuilder.
 */
public interface ResponseListener {
}
