package app.instrument;

import android.util.Log;

import com.elreto.diplus.display.instrument.InstrumentLink;
import com.elreto.diplus.display.instrument.ProjectionService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Kind 0: the watchdog of an own-cast run, stopping it when nothing went over the link for 15
 * seconds. Kind 1: after a run failed for want of the USB link, reads the link state once more and
 * logs what it found.
 */
public final class InstrumentUsbCheckTask implements Runnable {
    private static final long STALL_NANOS = TimeUnit.SECONDS.toNanos(15);

    public final ProjectionService.ProjectionTask task;
    public final int kind;

    public InstrumentUsbCheckTask(ProjectionService.ProjectionTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            if (!task.stopped && System.nanoTime() - task.lastActivityNanos > STALL_NANOS) {
                Log.w("OwnInstrument", "仪表链路无响应，停止投屏");
                task.stop();
            }
            return;
        }
        try {
            int state = InstrumentLink.networkState();
            Log.i("OwnInstrument", "仪表 USB 网卡状态: " + state);
        } catch (IOException e) {
            Log.w("OwnInstrument", "仪表 USB 网卡状态读取失败", e);
        }
    }
}
