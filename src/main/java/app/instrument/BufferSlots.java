package app.instrument;

/**
 * The instrument overlay the controller fills: sources (maps, camera windows, external windows)
 * keyed by tag, shown on one cluster display while at least one is present.
 */
public interface BufferSlots extends AutoCloseable {
    void put(InstrumentActionHandler source);

    boolean contains(String tag);

    void remove(String tag);

    void removePrefix(String prefix);

    String status();

    /** Opens packageName on the display of window "window:<n>" (move: moves its running task there). */
    void updateWindow(int window, String packageName, boolean move);

    /** Forgets a launch of packageName that is still due on a window not on the display. */
    void dropWindow(String packageName);

    @Override
    void close();
}
