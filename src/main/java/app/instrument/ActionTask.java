/*
 * Runnable that carries an owner, a long and a boolean, and picks one of three actions by kind.
 * Kind 0 resumes a suspended InstrumentController. Kind 1 passes the value and flag to a
 * WakeController's keep-alive. Any other kind runs an ArchiveTask through
 * PersistentTelemetryHost.runSafely; the second constructor always sets kind 2.
 */
package app.instrument;

import app.display.ArchiveTask;

import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.host.persistent.WakeController;

public final class ActionTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final long value;
    public final boolean flag;

    public ActionTask(Object owner, long value, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.flag = flag;
    }

    public ActionTask(PersistentTelemetryHost owner, boolean flag, long value) {
        this.kind = 2;
        this.owner = owner;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                InstrumentController self = (InstrumentController) owner;
                long screenOn = value;
                boolean wasActive = flag;
                synchronized (self) {
                    // The value is the generation captured when the task was made, and close()
                    // increments it, so a task queued before a close never resumes the controller.
                    if (wasActive && screenOn == self.generation && !self.broken && self.enabled && !self.released && self.config.desayEnabled
                            && !self.config.ownEnabled && self.suspended) {
                        self.suspended = false;
                        self.scheduleRefresh();
                    }
                }
            }
            case 1 -> {
                ((WakeController) owner).keepAlive.setKeepAlive(value, flag);
            }
            default -> PersistentTelemetryHost.runSafely(
                    new ArchiveTask((PersistentTelemetryHost) owner, flag, value), "打开车辆遥测数据库失败");
        }
    }
}
