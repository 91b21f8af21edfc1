package action;

import com.elreto.diplus.host.persistent.PersistentTelemetryHost;

/**
 * The telemetry host's opening step of a start: with storage available at start, and no newer
 * start since (the task id still current), the segment store opens and what was spooled while
 * storage was away is replayed.
 */
public final class ActionTask implements Runnable {
    public final PersistentTelemetryHost host;
    public final boolean storageAvailable;
    public final long taskId;

    public ActionTask(PersistentTelemetryHost host, boolean storageAvailable, long taskId) {
        this.host = host;
        this.storageAvailable = storageAvailable;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        if (!storageAvailable || !host.running || host.taskIdSeq.get() != taskId) {
            return;
        }
        host.segmentRecorder.open(System.currentTimeMillis());
        host.restoreFromBuffer();
    }
}
