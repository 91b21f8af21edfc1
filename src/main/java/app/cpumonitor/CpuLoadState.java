package app.cpumonitor;

// Tracks sustained high CPU load: when the load first went high and when it started to recover.
public final class CpuLoadState {
    /**
     * -1 means no timer is running; both are elapsed-realtime milliseconds.
     */
    public long highSince = -1L;
    public long recoverSince = -1L;
    /**
     * Volatile because the sampler thread writes it and the UI thread reads it.
     */
    public volatile boolean highLoad;
}
