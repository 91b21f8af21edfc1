/*
 * Runs one of many service operations, chosen by the integer action code, against the state of the
 * P2000Service it is given. One object can act as a log line listener, an audio source factory, a
 * safe-runner task with or without a result, or a plain Runnable, so one constructor call covers
 * several call sites. onLine and call ignore the action, while createSource and run switch on it.
 * All state read or changed here lives in fields of the service, such as controllers, handlers,
 * the fanout manager and the crash dump timestamp.
 */
package app.calverel;

import android.content.Intent;
import android.os.PowerManager;
import android.os.RemoteException;

import java.io.IOException;

import app.camera.encoder.Mp4Recorder;
import app.camera.encoder.MultiTaskRunner;
import app.camera.encoder.SentryRecorder;
import app.dispatch.CameraGraphController;
import app.dispatch.GraphTask;
import app.events.AudioSource;
import app.fanout.FanoutManager;
import app.util.AppUtils;
import app.util.LogLineListener;
import app.util.PowerManagerHelper;
import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.host.persistent.ServiceTask;
import com.elreto.diplus.service.P2000Service;
import com.elreto.media.MuxerFactory;

/**
 * The single run method satisfies both Runnable and SafeRunner.VoidTask, so the same object can be
 * posted to a handler, started on a thread or handed to SafeRunner.
 */
public final class ServiceActionRunner implements SentryRecorder.StatusListener, AudioSource.SourceFactory, SafeRunner.VoidTask, LogLineListener, SafeRunner.ResultTask, Runnable {
    /**
     * Operation selector read by run and createSource; values that run does not list fall to its
     * default branch.
     */
    public final int action;
    public final P2000Service service;

    @Override // app.util.LogLineListener
    public final void onLine(String str) {
        P2000Service p2000Service = this.service;
        // Dumps logcat at most every 40 s when a crash signal is logged; the own marker line is skipped
        if (str.contains("Caught Signal:") && !str.contains("VanCaughtSignal")) {
            AppUtils.logMessage("VanCaughtSignal:".concat(str));
            long currentTimeMillis = System.currentTimeMillis();
            // Limits dumps to one per 40 000 ms: a signal at 100 000 ms dumps, one at 130 000 ms
            // is skipped, and one at 140 000 ms dumps again.
            if (currentTimeMillis - p2000Service.lastCrashDumpTime >= 40000) {
                // The time is stored before the command starts, so matching lines logged during
                // the next 40 s are skipped.
                p2000Service.lastCrashDumpTime = currentTimeMillis;
                StringBuilder sb = new StringBuilder();
                sb.append("cd ");
                sb.append(p2000Service.storage.logsDir.getPath());
                // The shell line records the current epoch second with a .000 suffix, writes every
                // log buffer to reboot1.log and syncs, and only if those succeed streams the lines
                // logged since that moment into reboot2.log until timeout stops it after 30 s.
                sb.append("; timestamp=$(date +%s).000; logcat -d -b all -v threadtime > reboot1.log && sync ");
                sb.append("&&timeout 30s logcat -v time -T \"$timestamp\" > reboot2.log");
                P2000Service.runShellCommand(sb.toString(), false);
            }
        }
    }

    @Override // app.events.AudioSource.SourceFactory
    public final AudioSource.Source createSource() {
        int i = this.action;
        P2000Service p2000Service = this.service;
        // Action 1 and every other value alike yield a new ServiceAudioSource inner instance bound
        // to this service.
        switch (i) {
            default:
                return p2000Service.new ServiceAudioSource();
            case 1:
                return p2000Service.new ServiceAudioSource();
        }
    }

    public ServiceActionRunner(P2000Service p2000Service, int i) {
        this.action = i;
        this.service = p2000Service;
    }

    @Override // com.elreto.diplus.safe.SafeRunner.ResultTask
    public final Object call() throws RemoteException {
        // The null test runs first, so asBinder is never called on a missing service; a binder
        // that fails pingBinder also yields -1, which is boxed to an Integer like the status.
        if (this.service.remoteService == null || !this.service.remoteService.asBinder().pingBinder()) {
            return -1;
        }
        return Integer.valueOf(this.service.remoteService.getStatus());
    }

    @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
    public final void run() {
        try {
            final P2000Service p2000Service = this.service;
            // Action values without a case, for example 1 or 4, take the default branch, which
            // re-enables the muxers and reconciles as acc-on.
            switch (this.action) {
                case 2:
                    P2000Service.handleStartup(p2000Service);
                    break;
                case 3:
                    p2000Service.sensorManager.unregisterListener(p2000Service.sensorListener);
                    break;
                case 5:
                    p2000Service.restart();
                    break;
                case 6:
                    p2000Service.restart();
                    break;
                case 7:
                    // Stops the normal recording first and then the CDR recorder.
                    p2000Service.recordingController.stopRecording();
                    p2000Service.cdrRecorderController.stop();
                    break;
                case 9:
                    PowerManagerHelper.turnScreenOn(p2000Service.context.getSystemService(PowerManager.class));
                    break;
                case 10:
                    p2000Service.recordingController.stopRecording();
                    break;
                case 11:
                    p2000Service.cdrRecorderController.stop();
                    break;
                case 12:
                    p2000Service.resetIdleTimer(0L);
                    break;
                case 13:
                    p2000Service.refreshState();
                    break;
                // Teardown runs under the fanout manager's monitor, so other holders of that lock
                // never see a half-cleared pipeline or session map.
                case 14: {
                    FanoutManager fanoutManager = p2000Service.getFanoutManager();
                    synchronized (fanoutManager) {
                        if (fanoutManager.pipeline != null) {
                            if (!fanoutManager.pipeline.released) {
                                CameraGraphController cameraGraphController = fanoutManager.pipeline;
                                // The teardown task is queued on the controller before quitSafely
                                // is called on its thread, so it is submitted while the thread
                                // still takes work; a pipeline that is already released is only
                                // dropped.
                                GraphTask graphTask = new GraphTask(cameraGraphController, 3);
                                cameraGraphController.execute(new MultiTaskRunner(graphTask, 4));
                                cameraGraphController.thread.quitSafely();
                            }
                            // The pipeline reference is cleared whether or not it was released,
                            // and the maps and the active flag are reset even when there was no
                            // pipeline.
                            fanoutManager.pipeline = null;
                        }
                        fanoutManager.streamsByKey.clear();
                        fanoutManager.sessions.clear();
                        fanoutManager.active = false;
                    }
                    break;
                }
                case 15:
                    p2000Service.sensorManager.unregisterListener(p2000Service.sensorListener);
                    break;
                case 16: {
                    int i = p2000Service.connectionState.clientCount;
                    // Reconciles only once the service is initialized and at least one client is
                    // connected; with zero clients nothing happens.
                    if (p2000Service.initialized && i >= 1) {
                        p2000Service.reconcile("init-reconcile");
                    }
                    break;
                }
                case 17: {
                    // Resets the wake counter and cancels its pending wake task, then starts
                    // ServiceTask 23 on a new thread, posts 24 only when clients exist, schedules
                    // a refresh after 10 000 ms and posts 25 to the ACC handler.
                    AppUtils.logMessage("收到点火/重启信号");
                    P2000Service.WakeTracker wakeTracker = p2000Service.wakeTracker;
                    wakeTracker.count = 0;
                    wakeTracker.owner.wakeHandler.remove(wakeTracker.wakeTask);
                    new Thread(new ServiceTask(p2000Service, 23)).start();
                    if (p2000Service.connectionState.clientCount > 0) {
                        ServiceTask serviceTask2 = new ServiceTask(p2000Service, 24);
                        p2000Service.signalHandler.post(serviceTask2);
                    }
                    p2000Service.scheduleRefresh(10000L);
                    ServiceTask serviceTask3 = new ServiceTask(p2000Service, 25);
                    p2000Service.accHandler.post(serviceTask3);
                    break;
                }
                case 19: {
                    boolean accOff = p2000Service.isAccOff();
                    CdrRecorderController cdrRecorderController2 = p2000Service.cdrRecorderController;
                    // With ACC off both controllers are marked stopped, and the ACC_OFF path
                    // change is pushed to both unless AppUtils.isDi40 and the event switch are
                    // both set, in which case only the flags change; with ACC on both recordings
                    // are stopped instead.
                    if (accOff) {
                        RecordingController recordingController2 = p2000Service.recordingController;
                        recordingController2.stopped = true;
                        cdrRecorderController2.stopped = true;
                        if (!AppUtils.isDi40 || !p2000Service.eventSwitch.enabled) {
                            PathChangeType pathChangeType = PathChangeType.ACC_OFF;
                            recordingController2.checkState(pathChangeType);
                            cdrRecorderController2.onPathChange(pathChangeType);
                        }
                    } else {
                        p2000Service.recordingController.stopRecording();
                        cdrRecorderController2.stop();
                    }
                    break;
                }
                case 20:
                    if (p2000Service.isAccOff()) {
                        Runnable pendingTask = p2000Service.pendingTask;
                        // The pending task is removed from the retry handler before the restart,
                        // so it cannot fire afterwards; while ACC is on nothing happens.
                        p2000Service.retryHandler.remove(pendingTask);
                        p2000Service.restart();
                    }
                    break;
                case 21:
                    // The returned manager is discarded.
                    p2000Service.getFanoutManager();
                    break;
                case 22: {
                    // A null pid means no matching process, and then nothing is logged or killed;
                    // otherwise the kill is logged first and then awaited.
                    String strFindPidByName = AppUtils.findPidByName("vandg");
                    if (strFindPidByName != null) {
                        AppUtils.writeLog(p2000Service.getLogFile().getPath(), "kill vandg:".concat(strFindPidByName));
                        execAndWait("kill ".concat(strFindPidByName));
                    }
                    break;
                }
                case 23: {
                    String strFindPidByName2 = AppUtils.findPidByName("vankpl");
                    if (strFindPidByName2 != null) {
                        AppUtils.writeLog(p2000Service.getLogFile().getPath(), "kill kpl:".concat(strFindPidByName2));
                        execAndWait("kill ".concat(strFindPidByName2));
                    }
                    // The stop broadcast is limited by setPackage to one package, and it is sent
                    // whether or not a process was found.
                    Intent intent = new Intent();
                    intent.setPackage("com.android.cts.launchertests.support");
                    intent.setAction("com.elreto.kpl.stop");
                    p2000Service.broadcastContext.sendBroadcast(intent);
                    break;
                }
                default: {
                    RecordingController recordingController = p2000Service.recordingController;
                    // Each controller is locked on its own while its recorder's second muxer sink
                    // is re-enabled; a missing recorder or sink is skipped, and reconcile runs
                    // after both locks are released.
                    synchronized (recordingController) {
                        Mp4Recorder mp4Recorder = recordingController.callback;
                        if (mp4Recorder != null) {
                            MuxerFactory.MediaSink mediaSink = mp4Recorder.muxer2;
                            if (mediaSink != null) {
                                mediaSink.setEnabled(true);
                            }
                        }
                    }
                    CdrRecorderController cdrRecorderController = p2000Service.cdrRecorderController;
                    synchronized (cdrRecorderController) {
                        Mp4Recorder mp4Recorder2 = cdrRecorderController.encoder;
                        if (mp4Recorder2 != null) {
                            MuxerFactory.MediaSink mediaSink2 = mp4Recorder2.muxer2;
                            if (mediaSink2 != null) {
                                mediaSink2.setEnabled(true);
                            }
                        }
                    }
                    p2000Service.reconcile("acc-on");
                    break;
                }
            }
        } catch (Throwable th2) {
            // Rethrows checked exceptions such as IOException from exec without wrapping them,
            // because run declares none.
            throw rethrowUnchecked(th2);
        }
    }

    // Runs a command, waits for it to finish and closes its streams
    public static void execAndWait(String command) throws IOException, InterruptedException {
        // Runtime.exec splits the string on whitespace and runs it without a shell, so the command
        // here is kill with a single pid argument.
        Process process = Runtime.getRuntime().exec(command);
        try {
            // Blocks until the process exits; if the thread is interrupted, InterruptedException
            // propagates and the finally block still closes all three pipes so their descriptors
            // are freed.
            process.waitFor();
        } finally {
            process.getInputStream().close();
            process.getErrorStream().close();
            process.getOutputStream().close();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast a no-op and T is inferred as RuntimeException at the call site,
        // so the checked throwable leaves unchanged; the return type only lets callers write
        // throw, since the method never returns.
        throw (T) thrown;
    }
}
