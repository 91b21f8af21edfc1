package worker;

/**
 * A background service part that BackgroundTask stops off the calling thread; running is cleared
 * once stop has been tried, whether it threw or not.
 */
public abstract class ServiceHandler2 {
    public volatile boolean running;

    public abstract void stop() throws Exception;
}
