package app.camera.encoder;

import android.bluetooth.BluetoothGatt;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elreto.diplus.safe.BydLogger;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.ConditionContext;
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

import preview.VideoPreviewCache;

import app.bluetooth.RssiMonitor;
import app.cpumonitor.ProcessListAdapter;
import app.dispatch.CameraGraphController;
import app.display.BydCallTask;
import app.display.DisplayMetricsMonitor;
import app.display.PreviewLoader;
import app.fenridex.FileDescriptorHolder;
import app.media.SinkALike;
import app.layout.MiniView;
import ycs.YcsContext;
import app.overlay.ViewCallback;
import app.screen.ScreenRecorder;
import app.stream.EncodedSink;
import app.storage.Mp4Muxer;
import app.util.AppUtils;
import app.util.PeriodicTask;
import app.util.TaskLoopThread;
import app.util.SnapshotStore;
import agent.DisplayStateProvider;
import com.elreto.diplus.safe.DiplusDataService;
import gl.readback.CodecSurfaceTarget;
import input.InputInjector;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

/**
 * Runs one of many unrelated actions, chosen by kind, each on a target of its own type. Every
 * branch casts target, so a wrong kind and target pair throws ClassCastException at call time.
 */
public final class MultiTaskRunner implements Runnable, SafeRunner.VoidTask, CameraGraphController.GraphAction, ViewCallback, ConditionContext.IntValueSource, SafeRunner.ResultTask, PersistentTelemetryHost.HostCallback, PersistentTelemetryHost.IoAction, EncodedSink, InputInjector.EventSink, ProcessListAdapter.Listener, IntConsumer {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable thrown) {
            // Checked exceptions pass through without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    public final void execute()
        throws IOException, ClassNotFoundException {
        switch (kind) {
            case 1: {
                // Marks the writer to rotate, asks the encoder for a sync frame, then re-posts
                // itself. The segment is therefore closed at the next key frame, not at this
                // moment.
                SentryRecorder.GopWriter writer = (SentryRecorder.GopWriter) target;
                writer.started = true;
                SentryRecorder recorder = writer.owner;
                CodecSurfaceTarget encoder = recorder.secondaryEncoder;
                if (encoder != null) {
                    MediaCodec codec = encoder.encoder;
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
                    SinkALike sink = recorder.sink;
                    if (sink != null) {
                        sink.flush();
                    }
                }
                // Re-posts the writer's timeout task, so it keeps repeating until it is removed
                // from the handler.
                recorder.storage.handler.postDelayed(writer.timeoutTask, AppUtils.keyFrameIntervalMs());
                return;
            }
            case 2: {
                ((Runnable[]) target)[0].run();
                return;
            }
            case 3: {
                // Fills the logger's label tables from the SDK's feature id names.
                ((BydLogger) target).loadFieldList();
                return;
            }
            case 8: {
                ((SnapshotStore) target).saveSnapshot();
                return;
            }
            case 9: {
                // One poll, then the task re-posts itself unless it was cancelled.
                ((PeriodicTask) target).run();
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
                PreviewLoader loader = (PreviewLoader) target;
                loader.service.getSystemService(WindowManager.class).removeViewImmediate(loader.parkedBinding.getRoot());
                return;
            }
            case 13: {
                FileDescriptorHolder holder = (FileDescriptorHolder) target;
                // The native handle is destroyed before the descriptor it uses is closed. If close
                // throws, descriptor stays non-null.
                Native.fdDestroy(holder.handle);
                holder.handle = 0L;
                holder.fd.close();
                holder.fd = null;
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
                    ((DisplayManager) monitor.service.getSystemService("display")).unregisterDisplayListener(monitor.listener);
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

    public final boolean process()
        throws InterruptedException {
        SentryRecorder.GopWriter writer = (SentryRecorder.GopWriter) target;
        // Blocks until a frame is queued. An interrupt ends the wait with InterruptedException.
        EncodedBufferManager.Frame frame = (EncodedBufferManager.Frame) ((ArrayBlockingQueue) writer.gopQueue.handle).take();
        boolean handled = false;
        if (frame != null) {
            MediaCodec.BufferInfo info = frame.info;
            ByteBuffer data = frame.buffer;
            MuxerFactory.MediaSink muxer = writer.segmentWriter;
            // All muxer state changes and writes happen under the muxer's lock.
            synchronized (muxer) {
                // Frames of track type 1 are dropped until a segment has been started by a key
                // frame.
                if (frame.trackIndex == 1) {
                    if (muxer.isStarted()) {
                        writer.writeSample(frame.trackIndex, info, data);
                    }
                } else {
                    int flags = info.flags;
                    // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. The data is copied because the frame
                    // buffer is recycled below.
                    if ((flags & 2) != 0) {
                        // Codec config is kept and written in front of the next segment.
                        (writer.pendingBuffer = ByteBuffer.allocateDirect(info.size)).put(data);
                        ((Buffer) writer.pendingBuffer).flip();
                        writer.pendingInfo = info;
                    } else {
                        // Flag 1 is BUFFER_FLAG_KEY_FRAME. Segments are only ended and opened
                        // here, so each one starts on a sync frame.
                        if ((flags & 1) != 0) {
                            if (writer.started) {
                                writer.started = false;
                                muxer.end();
                            }
                            if (!muxer.isStarted()) {
                                // Checks the folder's free space as each new segment starts.
                                writer.owner.storage.scheduleCheck();
                                if (muxer.hasNoTracks()) {
                                    SentryRecorder recorder = writer.owner;
                                    CodecSurfaceTarget encoder = recorder.secondaryEncoder;
                                    MediaFormat[] formats;
                                    if (encoder != null) {
                                        MediaFormat format = encoder.outputFormat;
                                        if (format == null) {
                                            MediaCodec codec = encoder.encoder;
                                            if (codec != null) {
                                                try {
                                                    format = codec.getOutputFormat();
                                                } catch (Throwable e) {}
                                            }
                                        }
                                        // No known format gives an empty array, not a null one.
                                        formats = format == null ? new MediaFormat[0] : new MediaFormat[]{format};
                                    } else {
                                        // Without the low-rate encoder no track format is known.
                                        formats = new MediaFormat[0];
                                    }
                                    muxer.setTrackFormats(formats);
                                    muxer.setTimeOffset(recorder.baseLowFpsWallTime);
                                }
                                MediaCodec.BufferInfo configInfo = writer.pendingInfo;
                                if (configInfo != null) {
                                    // The stored config takes the key frame's timestamp, so it is
                                    // never stamped earlier than the frame it belongs to.
                                    configInfo.presentationTimeUs = info.presentationTimeUs;
                                    writer.writeSample(frame.trackIndex, configInfo, writer.pendingBuffer);
                                } else {
                                    // With no config received yet, null data is written.
                                    writer.writeSample(frame.trackIndex, info, null);
                                }
                            }
                        }
                        // If the segment is still not open, because the frame was not a key frame
                        // or open failed, a new sync frame is requested so the next try comes
                        // soon.
                        if (!muxer.isStarted()) {
                            SentryRecorder recorder = writer.owner;
                            CodecSurfaceTarget encoder = recorder.secondaryEncoder;
                            if (encoder != null) {
                                MediaCodec codec = encoder.encoder;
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
                                SinkALike sink = recorder.sink;
                                if (sink != null) {
                                    sink.flush();
                                }
                            }
                        } else {
                            // Reaching the size limit only flags a rotation. The segment actually
                            // ends at the next key frame.
                            if (!writer.started && muxer.getWrittenBytes() >= writer.owner.maxBytes) {
                                writer.started = true;
                            }
                            writer.writeSample(frame.trackIndex, info, data);
                        }
                    }
                }
            }
            // The buffer goes back to the pool whether the frame was written or dropped.
            writer.bufferPool.release(frame.buffer);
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
                    // The first of the displays the system knows now.
                    DisplayManagerGlobal displays = DisplayManagerGlobal.getInstance();
                    return displays.getDisplayInfo(displays.getDisplayIds()[0]);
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
                    DiplusDataService service = ((DisplayStateProvider) target).getRemoteService();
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
        return ((ConditionContext.BooleanSource) target).getBoolean() ? 1 : 0;
    }

    @Override
    public final boolean dispatch(KeyEvent keyEvent) {
        switch (kind) {
            case 24: {
                return InputInjector.injectWithManager((InputManager) target, keyEvent);
            }
            default: {
                return InputInjector.injectWithGlobal((InputManagerGlobal) target, keyEvent);
            }
        }
    }

    @Override
    public final void writeEncodedBuffer(int i, MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {
        ScreenRecorder recorder = (ScreenRecorder) target;
        synchronized (recorder.lock) {
            if (recorder.recording && recorder.segment != null) {
                Mp4Muxer segment = recorder.segment;
                // Codec config buffers are not forwarded.
                if (segment.muxerStarted && (bufferInfo.flags & 2) == 0) {
                    ByteBuffer view = byteBuffer.duplicate();
                    ((Buffer) view).position(bufferInfo.offset);
                    ((Buffer) view).limit(bufferInfo.offset + bufferInfo.size);
                    // The slice starts at the payload, so the new info uses offset 0. For example,
                    // offset 16 and size 100 give a 100-byte slice and info (0, 100).
                    ByteBuffer frame = view.slice();
                    MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                    frameInfo.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                    try {
                        // The audio goes in as track 1 of the current segment.
                        segment.writeSample(1, frameInfo, frame);
                    } catch (Throwable e) {
                        // A full disk frees room first. Every error is reported.
                        if (AppUtils.isNoSpaceError(e)) {
                            recorder.quota.ensureFreeSpace(recorder.maxBytes);
                        }
                        AppUtils.logError(e);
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
            YcsContext.windowManager.addView(view.holder.view, view.layoutParams);
        }
    }

    @Override
    public final void accept(int value) {
        // The progress of a preview encode, 1 to 100, shown while the task runs.
        ((VideoPreviewCache.PreviewTask) target).progress = value;
    }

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
