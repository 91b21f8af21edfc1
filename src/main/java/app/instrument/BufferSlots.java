package app.instrument;

/**
 * The instrument overlay the controller fills: sources (maps, camera windows, external windows)
 * keyed by tag, shown on one cluster display while at least one is present.
 */
public interface BufferSlots extends AutoCloseable {
    void put(InstrumentActionHandler source);

    boolean contains(String tag);

    void remove(String tag);

    String status();

    @Override
    void close();
}
