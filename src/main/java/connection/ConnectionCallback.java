package connection;

/**
 * Told each time a client's connection state changes (attempt, open, failure, close).
 */
public interface ConnectionCallback {
    void onStateChanged();
}
