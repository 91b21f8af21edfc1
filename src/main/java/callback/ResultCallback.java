package callback;

/** Receives the result of an asynchronous job. */
public interface ResultCallback {
    void deliver(Object result);
}
