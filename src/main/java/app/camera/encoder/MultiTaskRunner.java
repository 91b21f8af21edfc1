package app.camera.encoder;

import android.bluetooth.BluetoothGatt;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elreto.diplus.safe.BydService;
import com.elreto.diplus.safe.FeatureIdScanner;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.castremote.client.view.MyViewForSmallView;
import com.elreto.diplus.cmd.VehicleStatusRegistry;
import com.elreto.diplus.common.AppLog;
import com.elreto.diplus.host.persistent.DataQuery;
import com.elreto.diplus.host.persistent.ExternalPlaybackRoute;
import com.elreto.diplus.host.persistent.HostMediaController;
import com.elreto.diplus.host.persistent.HostTask;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.host.persistent.RouteSession;
import com.elreto.diplus.host.persistent.StreamWorker;
import com.elreto.diplus.so.ai.Native;
import com.elreto.media.EncodedBufferManager;
import com.elreto.media.MuxerFactory;

import app.bluetooth.RssiMonitor;
import app.codec.EncoderOutput;
import app.codec.FeedbackSink;
import app.codec.SoftEncoder;
import app.cpumonitor.ProcessListAdapter;
import app.dispatch.CameraGraphController;
import app.display.BydCallTask;
import app.display.DisplayLookup;
import app.display.DisplayMetricsMonitor;
import app.display.DisplayOverlay;
import app.fenridex.FileDescriptorHolder;
import app.hwcodec.HardwareEncoder;
import app.layout.MiniView;
import app.overlay.Overlays;
import app.overlay.ViewCallback;
import app.screen.ScreenRecorder;
import app.status.StatusListener;
import app.stream.StreamSender;
import app.util.AppUtils;
import app.util.PeriodicTask;
import app.util.TaskLoopThread;
import app.util.ValueCache;
import app.vehicle.BydServiceSource;
import input.InputInjector;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of many unrelated actions, chosen by kind, each on a target of its own type. Every
 * branch casts target, so a wrong kind and target pair throws ClassCastException at call time.
 */
public final class MultiTaskRunner implements TaskLoopThread.ThrowingTask, SafeRunner.VoidTask, CameraGraphController.GraphAction, ViewCallback, MyViewForSmallView.Listener, VehicleStatusRegistry.IntValueSource, SafeRunner.ResultTask, StatusListener, PersistentTelemetryHost.HostCallback, PersistentTelemetryHost.IoAction, FeedbackSink, InputInjector.EventSink, ProcessListAdapter.Listener {
    public final int kind;
    public final Object target;

    @Override
    public final void execute()
        throws IOException, ClassNotFoundException {
        switch (kind) {
            case 1: {
                // Marks the writer to rotate, asks the encoder for a sync frame, then re-posts
                // itself. The segment is therefore closed at the next key frame, not at this
                // moment.
                SentryRecorder.GopWriter.ResetTask task = (SentryRecorder.GopWriter.ResetTask) target;
                SentryRecorder.GopWriter writer = task.owner;
                writer.rotatePending = true;
                SentryRecorder recorder = writer.recorder;
                HardwareEncoder encoder = recorder.hardwareEncoder;
                if (encoder != null) {
                    MediaCodec codec = encoder.codec;
                    if (codec != null) {
                        try {
                            Bundle bundle = new Bundle();
                            // MediaCodec reads "request-sync" as a request for a sync frame soon.
                            // The int value is not used.
                            bundle.putInt("request-sync", 0);
                            codec.setParameters(bundle);
                        } catch (Throwable e) {
                            // A failed key frame request is ignored, and the task still re-posts
                            // itself below.
                            e.getMessage();
                            AppLog log = AppUtils.log;
                        }
                    }
                } else {
                    SoftEncoder softEncoder = recorder.softEncoder;
                    if (softEncoder != null) {
                        softEncoder.requestKeyFrame();
                    }
                }
                // Re-posts this same task, so it keeps repeating until it is removed from the
                // handler.
                recorder.timer.handler.postDelayed(task, AppUtils.keyFrameIntervalMs());
                return;
            }
            case 2: {
                ((Runnable[]) target)[0].run();
                return;
            }
            case 3: {
                FeatureIdScanner scanner = (FeatureIdScanner) target;
                // Loaded by reflection. ClassNotFoundException escapes execute when the class is
                // absent.
                Class<?> featureIds = Class.forName("android.hardware.bydauto.BYDAutoFeatureIds");
                // Top-level IDs are collected with a null prefix and nested classes with their
                // simple name, so equal field names in different nested classes stay apart.
                FeatureIdScanner.collect(scanner.nameMap, scanner.idMap, scanner.typeMap, featureIds, null);
                Class<?>[] nestedClasses = featureIds.getDeclaredClasses();
                int length = nestedClasses.length;
                for (int i = 0; i < length; i++) {
                    Class<?> nested = nestedClasses[i];
                    FeatureIdScanner.collect(scanner.nameMap, scanner.idMap, scanner.typeMap, nested, nested.getSimpleName());
                }
                return;
            }
            case 8: {
                ValueCache cache = (ValueCache) target;
                cache.update(ValueCache.load(cache.source));
                return;
            }
            case 9: {
                PeriodicTask task = (PeriodicTask) target;
                task.tick();
                // The task is rescheduled only if tick did not cancel it.
                if (!task.isCancelled()) {
                    long interval = task.intervalMs;
                    task.scheduler.schedule(task.action, interval);
                }
                return;
            }
            case 10: {
                RssiMonitor.ReadTask task = (RssiMonitor.ReadTask) target;
                RssiMonitor monitor = task.owner;
                BluetoothGatt gatt = monitor.gatt;
                if (gatt != null) {
                    // A false return means the read was never started. On success the result
                    // arrives through the GATT callback instead.
                    if (!gatt.readRemoteRssi()) {
                        monitor.onReadFailed(monitor.gatt);
                    }
                } else {
                    // Polling stops once the GATT is gone.
                    task.stop();
                }
                return;
            }
            case 12: {
                DisplayOverlay overlay = (DisplayOverlay) target;
                overlay.context.getSystemService(WindowManager.class).removeViewImmediate(overlay.holder.view);
                return;
            }
            case 13: {
                FileDescriptorHolder holder = (FileDescriptorHolder) target;
                // The native handle is destroyed before the descriptor it uses is closed. If close
                // throws, descriptor stays non-null.
                Native.fdDestroy(holder.handle);
                holder.handle = 0L;
                holder.descriptor.close();
                holder.descriptor = null;
                return;
            }
            case 14: {
                ExternalPlaybackRoute.Client client = (ExternalPlaybackRoute.Client) target;
                client.binder.unlinkToDeath(client.deathRecipient, 0);
                return;
            }
            case 20: {
                StreamWorker worker = (StreamWorker) target;
                // Active is cleared before the streams stop.
                worker.active = false;
                worker.stopStreams();
                worker.release();
                return;
            }
            case 21: {
                ((HostTask) target).perform();
                return;
            }
            case 28: {
                DisplayMetricsMonitor monitor = (DisplayMetricsMonitor) target;
                // The null check and reset make repeat calls a no-op.
                if (monitor.listener != null) {
                    ((DisplayManager) monitor.context.getSystemService("display")).unregisterDisplayListener(monitor.listener);
                    monitor.listener = null;
                }
                return;
            }
            default: {
                // Reached for every kind not listed above. A null target is allowed.
                MediaPlayer player = (MediaPlayer) target;
                if (player != null) {
                    player.release();
                }
                return;
            }
        }
    }

    @Override
    public final boolean process()
        throws InterruptedException {
        SentryRecorder.GopWriter writer = (SentryRecorder.GopWriter) target;
        // Blocks until a frame is queued. An interrupt ends the wait with InterruptedException.
        EncodedBufferManager.Frame frame = (EncodedBufferManager.Frame) ((ArrayBlockingQueue) writer.pending.queue).take();
        boolean handled = false;
        if (frame != null) {
            MediaCodec.BufferInfo info = frame.info;
            ByteBuffer data = frame.buffer;
            MuxerFactory.Muxer muxer = writer.muxer;
            // All muxer state changes and writes happen under the muxer's lock.
            synchronized (muxer) {
                // Frames of track type 1 are dropped until a segment has been started by a key
                // frame.
                if (frame.trackType == 1) {
                    if (muxer.isStarted()) {
                        writer.write(frame.trackType, info, data);
                    }
                } else {
                    int flags = info.flags;
                    // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. The data is copied because the frame
                    // buffer is recycled below.
                    if ((flags & 2) != 0) {
                        // Codec config is kept and written in front of the next segment.
                        (writer.configBuffer = ByteBuffer.allocateDirect(info.size)).put(data);
                        ((Buffer) writer.configBuffer).flip();
                        writer.configInfo = info;
                    } else {
                        // Flag 1 is BUFFER_FLAG_KEY_FRAME. Segments are only ended and opened
                        // here, so each one starts on a sync frame.
                        if ((flags & 1) != 0) {
                            if (writer.rotatePending) {
                                writer.rotatePending = false;
                                muxer.end();
                            }
                            if (!muxer.isStarted()) {
                                // Resets the recorder timer as each new segment starts.
                                writer.recorder.timer.reset();
                                if (muxer.open()) {
                                    RecorderBase recorder = writer.recorder;
                                    HardwareEncoder encoder = recorder.hardwareEncoder;
                                    MediaFormat[] formats;
                                    if (encoder != null) {
                                        MediaFormat format = encoder.outputFormat;
                                        if (format == null) {
                                            MediaCodec codec = encoder.codec;
                                            if (codec != null) {
                                                try {
                                                    format = codec.getOutputFormat();
                                                } catch (Throwable e) {}
                                            }
                                        }
                                        // No known format gives an empty array, not a null one.
                                        formats = format == null ? new MediaFormat[0] : new MediaFormat[]{format};
                                    } else {
                                        EncoderOutput output = recorder.softEncoder;
                                        formats = output == null ? new MediaFormat[0] : output.getOutputFormats();
                                    }
                                    muxer.setFormats(formats);
                                    muxer.setTrackOptions(writer.recorder.trackOptions);
                                    muxer.setMetadata(writer.recorder.metadata);
                                }
                                MediaCodec.BufferInfo configInfo = writer.configInfo;
                                if (configInfo != null) {
                                    // The stored config takes the key frame's timestamp, so it is
                                    // never stamped earlier than the frame it belongs to.
                                    configInfo.presentationTimeUs = info.presentationTimeUs;
                                    writer.write(frame.trackType, configInfo, writer.configBuffer);
                                } else {
                                    // With no config received yet, null data is written.
                                    writer.write(frame.trackType, info, null);
                                }
                            }
                        }
                        // If the segment is still not open, because the frame was not a key frame
                        // or open failed, a new sync frame is requested so the next try comes
                        // soon.
                        if (!muxer.isStarted()) {
                            RecorderBase recorder = writer.recorder;
                            HardwareEncoder encoder = recorder.hardwareEncoder;
                            if (encoder != null) {
                                MediaCodec codec = encoder.codec;
                                if (codec != null) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("request-sync", 0);
                                        codec.setParameters(bundle);
                                    } catch (Throwable e) {
                                        e.getMessage();
                                        AppLog log = AppUtils.log;
                                    }
                                }
                            } else {
                                SoftEncoder softEncoder = recorder.softEncoder;
                                if (softEncoder != null) {
                                    softEncoder.requestKeyFrame();
                                }
                            }
                        } else {
                            // Reaching the size limit only flags a rotation. The segment actually
                            // ends at the next key frame.
                            if (!writer.rotatePending && muxer.progress() >= writer.recorder.segmentLimit) {
                                writer.rotatePending = true;
                            }
                            writer.write(frame.trackType, info, data);
                        }
                    }
                }
            }
            // The buffer goes back to the pool whether the frame was written or dropped.
            writer.pool.recycle(frame.buffer);
            handled = true;
        }
        return handled;
    }

    @Override
    public final Object call() {
        try {
            switch (kind) {
                case 4: {
                    ((Runnable) target).run();
                    return null;
                }
                case 11: {
                    return ((DisplayLookup) target).provider.current().get(0);
                }
                case 18: {
                    // Waits at most 10 seconds. A timeout or failure is rethrown unchanged through
                    // sneakyThrow.
                    return ((FutureTask<?>) target).get(10L, TimeUnit.SECONDS);
                }
                case 19: {
                    return ((DataQuery) target).source.getData().result;
                }
                default: {
                    BydService service = ((BydServiceSource) target).get();
                    // Returns an empty string when the service is missing or the call falls back
                    // to its default.
                    return service != null ? (String) SafeRunner.callOrDefault(new BydCallTask(service, 20), "") : "";
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions pass through without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int getIntValue() {
        // Maps true to 1 and false to 0.
        return ((VehicleStatusRegistry.BooleanSource) target).getValue() ? 1 : 0;
    }

    @Override
    public final boolean dispatch(KeyEvent keyEvent) {
        switch (kind) {
            case 24: {
                return InputInjector.injectViaManager((InputManager) target, keyEvent);
            }
            default: {
                return InputInjector.injectViaGlobal((InputManagerGlobal) target, keyEvent);
            }
        }
    }

    @Override
    public final void onFrameOutput(int i, MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {
        ScreenRecorder recorder = (ScreenRecorder) target;
        synchronized (recorder.lock) {
            if (recorder.running && recorder.output != null) {
                StreamSender sender = recorder.jtSender;
                // Codec config buffers are not forwarded.
                if (sender != null && sender.ready && (bufferInfo.flags & 2) == 0) {
                    ByteBuffer view = byteBuffer.duplicate();
                    ((Buffer) view).position(bufferInfo.offset);
                    ((Buffer) view).limit(bufferInfo.offset + bufferInfo.size);
                    // The slice starts at the payload, so the new info uses offset 0. For example,
                    // offset 16 and size 100 give a 100-byte slice and info (0, 100).
                    ByteBuffer frame = view.slice();
                    MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                    frameInfo.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                    try {
                        recorder.jtSender.send(1, frameInfo, frame);
                    } catch (Throwable e) {
                        // Only fatal errors end the session. Every error is reported.
                        if (AppUtils.isFatal(e)) {
                            recorder.errorHandler.handle(recorder.session);
                        }
                        AppUtils.report(e);
                    }
                }
            }
            return;
        }
    }

    @Override
    public final void showView(Boolean obj) {
        MiniView view = (MiniView) target;
        // False does nothing, and a null argument throws on unboxing.
        if (obj) {
            Overlays.windowManager.addView(view.holder.view, view.layoutParams);
        }
    }

    @Override
    public final void setRouteEnabled(boolean z) {
        switch (kind) {
            case 15: {
                HostMediaController controller = (HostMediaController) target;
                synchronized (controller.lock) {
                    // Only enabling is refused while the external route is busy. Disabling is
                    // always allowed.
                    if (z) {
                        ExternalPlaybackRoute route = controller.externalRoute;
                        boolean busy;
                        // Busy is read under the route's own lock, nested inside the controller
                        // lock.
                        synchronized (route) {
                            busy = route.activeSession != null || route.starting;
                        }
                        if (busy) {
                            throw new IllegalStateException("\u65b0 SDK \u8f66\u5916\u64ad\u653e\u5360\u7528\u4e2d\uff0c\u4e0d\u80fd\u5f00\u542f\u65e7\u558a\u8bdd\u8def\u7531");
                        }
                    }
                    controller.megaphoneRouteEnabled = z;
                    controller.applyRoutes();
                }
                return;
            }
            default: {
                HostMediaController controller = ((RouteSession) target).host.mediaController;
                synchronized (controller.lock) {
                    // Enabling requires the external route release to be confirmed first.
                    if (z && !controller.externalRoute.isReleaseConfirmed()) {
                        throw new IllegalStateException("\u65b0\u8f66\u5916\u8def\u7531\u91ca\u653e\u672a\u786e\u8ba4\uff0c\u4e0d\u80fd\u5f00\u542f\u65e7 JT \u8def\u7531");
                    }
                    controller.jtRouteEnabled = z;
                    // On failure the flag stays set to z even though an exception is thrown.
                    if (!controller.applyRoutes()) {
                        throw new IllegalStateException("JT \u8f66\u5916\u8def\u7531\u5207\u6362\u5931\u8d25");
                    }
                }
                return;
            }
        }
    }

    public MultiTaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Rethrows the given throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave a method that does not declare it.
        throw (T) thrown;
    }
}
