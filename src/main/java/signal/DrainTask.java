package signal;

/** Mode 0: the batch interval of a SignalBuffer ended, so its queue is sent. */
public final class DrainTask implements Runnable {
    public final SignalBuffer buffer;
    public final int mode;

    public DrainTask(SignalBuffer buffer, int mode) {
        this.buffer = buffer;
        this.mode = mode;
    }

    @Override
    public void run() {
        synchronized (buffer) {
            buffer.task = null;
            if (mode == 0) {
                buffer.flushPending();
            }
        }
    }
}
