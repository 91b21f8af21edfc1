package session;

/**
 * Listener of a byte link (the JT808 client's connection and the streams that forward it):
 * the data read, the end or failure of the read, and the connection state.
 */
public interface BinaryReader {
    void onStart();

    void onData(byte[] data);

    void onEnd();

    void onError(Throwable error);

    /** A connection attempt has begun; a reader of data only starts reading once connected. */
    default void onConnecting() {
    }

    /** The link is open. */
    default void onConnected() {
        onStart();
    }

    /** The link is closed: the read has ended. */
    default void onDisconnected() {
        onEnd();
    }
}
