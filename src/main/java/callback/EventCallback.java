package callback;

/** Told of an event with no data (e.g. a camera session event). */
public interface EventCallback {
    void onEvent();
}
