package jt808.session;

/**
 * Listener of one platform session: opened, data, closed, failed, and the platform asking it to stop.
 */
public interface SessionListener {
    void onData(byte[] bytes);

    void onOpened();

    void onClosed();

    void onFailure(Throwable error);

    void onStopRequested();
}
