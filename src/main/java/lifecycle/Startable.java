package lifecycle;

/** A component that the logic host starts and stops with its run. */
public interface Startable {
    void start();

    void stop();
}
