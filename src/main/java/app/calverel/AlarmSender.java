/*
 * Connects recorder and encoder callbacks to the sentry manager. dispatchAlarm wraps the alarm
 * type, value and text in a mode-0 ServiceCommand and runs it through SafeRunner. onDone posts a
 * DeferredAction with code 3 onto the manager's scheduler.
 */
package app.calverel;

import app.camera.encoder.CameraEncoder;
import app.camera.encoder.SentryRecorder;
import com.elreto.diplus.safe.SafeRunner;

public final class AlarmSender implements SentryRecorder.RecordListener, CameraEncoder.DoneCallback {
    public final SentryManager.SentryTick owner;

    public final void dispatchAlarm(int i, long j, String str) {
        SentryManager.SentryTick sentryTick = this.owner;
        // Mode 0 makes ServiceCommand.run treat the target as a SentryTick and forward the alarm
        // to its manager.
        SafeRunner.runQuietly(new ServiceCommand(sentryTick, i, j, str, 0));
    }

    public AlarmSender(SentryManager.SentryTick sentryTick) {
        this.owner = sentryTick;
    }

    @Override // app.camera.encoder.CameraEncoder.DoneCallback
    public final void onDone() {
        SentryManager sentryManager = this.owner.manager();
        sentryManager.scheduler.post2(new DeferredAction(sentryManager, 3));
    }
}
