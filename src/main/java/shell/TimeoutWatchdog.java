package shell;

/** Guards a cast worker thread: if the watchdog is not interrupted in time, the worker is interrupted. */
public final class TimeoutWatchdog {
    public static boolean logEnabled;

    /** The thread the watchdog interrupts on timeout, or null. */
    public volatile Thread worker;
}
