/*
 * Runs the worker steps of a SentryRecorder: run picks its branch from kind, and each call handles
 * at most one frame, returning true if it did. Kind 0 blocks on the frame queue and, holding the
 * MP4 writer's monitor, either acts on a control marker with a negative track index or writes a
 * media sample. Kind 1 takes a raw frame, runs the motion diff, arms after a settle period, starts
 * recording on motion or a trigger, queues snapshots and forwards frames to the detection buffer.
 * Other kinds run the detector on those frames and enqueue a -4 marker that kind 0 later folds
 * into cusInfo. execute does nothing for kind 3 and tears down the GOP writer for any other kind.
 */
package app.camera.encoder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import app.calverel.AlarmSender;
import app.storage.DirectBufferHolder;
import app.util.AppUtils;
import app.util.BufferExchange;
import app.util.FrameExchange;
import app.util.TaskLoopThread;
import app.vehicle.DiplusStateSync;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.so.VideoProcessor;
import com.elreto.diplus.so.ai.DetectorResult;
import com.elreto.diplus.so.ai.Native;
import com.elreto.media.DiMp4CusInfo;
import com.elreto.media.EncodedBufferManager;
import com.elreto.media.MuxerFactory;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.Consumer;

/**
 * 哨兵录像的工作任务，按 kind 分派：0 写入帧队列中的数据，1 处理运动检测与布防，其余为目标检测。
 */
public final class PipelineTask implements TaskLoopThread.ThrowingTask {
    public final int kind;
    public final SentryRecorder recorder;

    public final void execute() {
        // For kind 3, execute returns without changing anything.
        switch (this.kind) {
            case 3: {
                DiplusStateSync diplusStateSync = recorder.stateSync;
                return;
            }
            default: {
                SentryRecorder js = recorder;
                SentryRecorder.GopWriter gopWriter = js.gopWriter;
                if (gopWriter != null) {
                    // The field is cleared before teardown, so code reading gopWriter afterwards
                    // no longer sees this writer.
                    js.gopWriter = null;
                    synchronized (gopWriter) {
                        gopWriter.active = false;
                        Handler handler2 = gopWriter.owner.storage.handler;
                        // The pending timeout callback is removed from the storage handler, so it
                        // cannot run against the writer being torn down.
                        handler2.removeCallbacks(gopWriter.timeoutTask);
                        TaskLoopThread handlerThread2 = gopWriter.writeThread;
                        if (handlerThread2 != null) {
                            gopWriter.writeThread = null;
                            // The write thread is shut down before the segment writer is ended.
                            handlerThread2.shutdown();
                        }
                        MuxerFactory.MediaSink sentryVideoWriter2 = gopWriter.segmentWriter;
                        if (sentryVideoWriter2 != null) {
                            gopWriter.segmentWriter = null;
                            try {
                                // The writer ends under its own monitor. Any failure is logged and
                                // teardown continues.
                                synchronized (sentryVideoWriter2) {
                                    sentryVideoWriter2.end();
                                }
                                Log.d("diplus", "end mp4");
                            } catch (Throwable th) {
                                AppUtils.logError(th);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final boolean run() throws InterruptedException {
        boolean handled = false;
        switch (this.kind) {
            case 0: {
                SentryRecorder js = this.recorder;
                EncodedBufferManager.Frame frame =
                        (EncodedBufferManager.Frame) ((ArrayBlockingQueue) js.frameQueue.handle).take();
                if (frame != null) {
                    MuxerFactory.MediaSink tsWriter = js.mp4Writer;
                    // The marker or sample is handled while the writer's monitor is held, so an
                    // end() that locks the same sink cannot interleave with it.
                    synchronized (tsWriter) {
                        int index = frame.trackIndex;
                        // Negative track indexes are control markers, not media.
                        if (index < 0) {
                            if (index == -2) {
                                // -2 closes the current segment on this writer.
                                js.finishSegment(tsWriter);
                            } else if (index == -3 || index == -5) {
                                byte[] payload;
                                // -5 只在还没有快照时生成
                                if (index != -5 || (payload = js.cusInfo.payload) == null || payload.length <= 0) {
                                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                                        // The frame's codecData is converted to a bitmap using the
                                        // recorder's backend and camera types, then compressed to
                                        // JPEG at quality 100.
                                        Bitmap bmp = AppUtils.rgbToBitmap(js.backendType, js.cameraType, frame.codecData);
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        // The bitmap is recycled right after compression, because
                                        // only the JPEG bytes are kept.
                                        bmp.recycle();
                                        // The JPEG and the frame's pts are stored together in
                                        // cusInfo, and alarm 3 carries the same timestamp.
                                        js.cusInfo.payload = baos.toByteArray();
                                        DiMp4CusInfo cusInfo = js.cusInfo;
                                        cusInfo.timestamp = frame.ptsUs;
                                        if (js.listener != null) {
                                            // NO_WRAP gives a single-line string.
                                            String base64 = Base64.encodeToString(cusInfo.payload, Base64.NO_WRAP);
                                            SentryRecorder.RecordListener recordListener = js.listener;
                                            long timestamp = js.cusInfo.timestamp;
                                            ((AlarmSender) recordListener).dispatchAlarm(3, timestamp, base64);
                                        }
                                    } catch (Throwable ignored) {
                                        // 快照生成失败时忽略
                                    }
                                }
                            } else if (index == -4) {
                                // -4 markers come from the detector branch and carry the person
                                // score in flags and the car score in size.
                                DiMp4CusInfo diMp4CusInfo = js.cusInfo;
                                diMp4CusInfo.items.add(frame.metadata);
                                int[] iArr = js.maxScores;
                                int i = iArr[0];
                                MediaCodec.BufferInfo bufferInfo = frame.info;
                                int i2 = bufferInfo.flags;
                                // Keeps the highest scores seen: with maxScores {40, 10} and a
                                // marker of flags 75 and size 5, the array becomes {75, 10}.
                                if (i < i2) {
                                    iArr[0] = i2;
                                }
                                int i3 = iArr[1];
                                int i4 = bufferInfo.size;
                                if (i3 < i4) {
                                    iArr[1] = i4;
                                }
                            }
                        } else {
                            // Media samples reach this point only when the track index is zero or
                            // positive.
                            try {
                                // Before the writer starts, a storage check is scheduled, and the
                                // track formats are copied from the encoder if the writer has
                                // none.
                                if (!tsWriter.isStarted()) {
                                    js.storage.scheduleCheck();
                                    if (tsWriter.hasNoTracks()) {
                                        tsWriter.setTrackFormats(js.muxer.getOutputFormats());
                                    }
                                }
                                // Pending rollback GOP data is flushed to the writer before the
                                // current sample, so it stays ahead of the sample in the file.
                                js.flushRollbackGop(tsWriter);
                                boolean discard = false;
                                MediaCodec.BufferInfo bufferInfo2 = frame.info;
                                if (bufferInfo2 != null) {
                                    int track = frame.trackIndex;
                                    // Long.MIN_VALUE means no pts has been recorded for the track
                                    // yet. Otherwise a sample is discarded unless its pts is
                                    // strictly greater: with a stored 1000, pts 1000 is discarded
                                    // and 1001 is written.
                                    if (track >= 0 && track < js.trackPts.length) {
                                        long sPts2 = js.trackPts[track];
                                        if (sPts2 != Long.MIN_VALUE && bufferInfo2.presentationTimeUs <= sPts2) {
                                            discard = true;
                                        }
                                    }
                                }
                                // writeFrame is not called for a discarded sample. In both cases
                                // lastPts only moves forward: a lastPts of 5000 and a pts of 4000
                                // leave it at 5000.
                                if (discard || js.writeFrame(frame.trackIndex, bufferInfo2, frame.buffer)) {
                                    EncodedBufferManager bufferManager = js.bufferManager;
                                    long ptsUs = frame.info.presentationTimeUs;
                                    if (ptsUs > bufferManager.lastPts) {
                                        bufferManager.lastPts = ptsUs;
                                    }
                                }
                            } finally {
                                // The frame is released even if the write throws.
                                js.releaseFrame(frame);
                            }
                            // Only media samples count as handled, so a control marker makes run
                            // return false.
                            handled = true;
                        }
                    }
                }
                return handled;
            }
            case 1: {
                SentryRecorder js2 = this.recorder;
                BufferExchange dec = js2.frameBuffer;
                if (dec != null) {
                    // The frame comes from the blocking exchange when useThread is set, and from
                    // frameSink otherwise.
                    DirectBufferHolder frame = js2.useThread ? (DirectBufferHolder) dec.take() : js2.frameSink.takeFrame();
                    if (frame != null) {
                        // The timestamp is divided by 1000000 and added to baseVideoWallTime:
                        // 5000000000 with a base of 100 gives 5100.
                        frame.timestamp = frame.timestamp / 1000000L + js2.baseVideoWallTime;
                    }
                    if (frame != null) {
                        // The second argument to computeDiff is 1 once armed and 0 before. A
                        // positive diff counts as motion.
                        boolean motion = js2.nativeProcessor.computeDiff(frame.buffer, js2.outputSeen ? 1 : 0) > 0.0;
                        if (js2.outputSeen) {
                            js2.lastOutputMs = System.currentTimeMillis();
                            // getAndSet(0) consumes the pending trigger count, so each trigger
                            // starts recording at most once.
                            Integer trigger = js2.counter.getAndSet(0);
                            if (motion || trigger.intValue() > 0) {
                                // If recording is already running, new motion only sets
                                // waitingKeyFrame. The first start logs one message when the
                                // trigger count is 0 and another when triggers caused it.
                                if (js2.recording) {
                                    js2.waitingKeyFrame = true;
                                } else {
                                    js2.recording = true;
                                    AppUtils.log(trigger.intValue() == 0 ? "发现异常，已自动录像" : "振动触发，已自动录像");
                                    // The first snapshot is queued and alarm 0 is sent only when
                                    // recording changes from off to on.
                                    js2.queueSnapshot(frame, false);
                                    SentryRecorder.RecordListener bVar = js2.listener;
                                    if (bVar != null) {
                                        ((AlarmSender) bVar).dispatchAlarm(0, 1L, null);
                                    }
                                }
                            }
                            // At most one extra snapshot per distinct lastWriteMs, and only while
                            // the payload is empty. For example, with lastWriteMs 20000, a frame
                            // at 21000 queues it, and lastSentryMs becomes 20000, which blocks a
                            // repeat until lastWriteMs changes.
                            if (js2.recording && js2.lastWriteMs > 0L) {
                                byte[] payload = js2.cusInfo.payload;
                                if ((payload == null || payload.length <= 0)
                                        && (js2.lastSentryMs != js2.lastWriteMs && frame.timestamp - js2.lastWriteMs >= 1000L)) {
                                    js2.lastSentryMs = js2.lastWriteMs;
                                    js2.queueSnapshot(frame, true);
                                }
                            }
                            // Frames are copied to the detector only while recording with a loaded
                            // model. When no exchange slot is free, the frame is skipped for
                            // detection.
                            if (js2.recording && js2.nativeModel != null) {
                                FrameExchange detectBuffer = js2.convBuffer;
                                if (detectBuffer != null) {
                                    DirectBufferHolder obtainFrame = detectBuffer.obtainFrame(frame.timestamp);
                                    if (obtainFrame != null) {
                                        obtainFrame.buffer.put(frame.buffer.asReadOnlyBuffer());
                                        ((Buffer) obtainFrame.buffer).flip();
                                        js2.convBuffer.release();
                                    }
                                }
                            }
                        } else {
                            long elapsedUs = js2.elapsedUs;
                            // The first frame before arming stores the current wall-clock time in
                            // elapsedUs, which starts the settle period.
                            if (elapsedUs <= 0L) {
                                js2.elapsedUs = System.currentTimeMillis();
                            } else {
                                AdbHelper appCache = AppUtils.appCache;
                                // 开始后满 10 秒完成布防
                                if (System.currentTimeMillis() - elapsedUs >= 10000L) {
                                    js2.lastOutputMs = System.currentTimeMillis();
                                    js2.outputSeen = true;
                                    AppUtils.log("哨兵布防完成");
                                    Consumer<Boolean> consumer = js2.readyCallback;
                                    if (consumer != null) {
                                        consumer.accept(Boolean.TRUE);
                                    }
                                }
                            }
                        }
                        // Any frame taken counts as handled, whether or not it changed state.
                        handled = true;
                    }
                }
                return handled;
            }
            default: {
                SentryRecorder js3 = this.recorder;
                BufferExchange buffer4 = js3.convBuffer;
                // Detection runs only after arming. Before that, the branch returns false without
                // taking a frame.
                if (buffer4 != null && js3.outputSeen) {
                    DirectBufferHolder frame = (DirectBufferHolder) buffer4.take();
                    if (frame != null) {
                        VideoProcessor processor = js3.nativeProcessor;
                        ByteBuffer source = frame.buffer;
                        ByteBuffer input = js3.nativeBuffer;
                        // The frame is converted into the recorder's native input buffer, which is
                        // then passed to the model.
                        processor.prepareInput(source, input);
                        long handle = js3.nativeModel.handle;
                        DetectorResult[] results;
                        // A zero handle or a null result is treated as no detections. No marker or
                        // alarm follows, but the frame still counts as handled.
                        if (handle == 0L || (results = Native.nativeProcess(handle, input)) == null) {
                            results = new DetectorResult[0];
                        }
                        if (results.length > 0) {
                            int personScore = 0;
                            int carScore = 0;
                            for (DetectorResult result : results) {
                                if ("person".equals(result.getClassName())) {
                                    // Box coordinates are scaled by 320 before the region check: x
                                    // 0.25, y 0.5, width 0.1 and height 0.2 give 80, 160, 112 and
                                    // 224.
                                    int left = (int) (result.getX() * 320.0F);
                                    int top = (int) (result.getY() * 320.0F);
                                    float x = result.getX();
                                    int right = (int) ((result.getWidth() + x) * 320.0F);
                                    float y = result.getY();
                                    if (processor.isRectInside(left, top, right, (int) ((result.getHeight() + y) * 320.0F))) {
                                        // Scores are scaled to percent, so 0.5 becomes 50. Only
                                        // the highest in-region score per class is kept.
                                        int score = (int) (result.getScore() * 100.0F);
                                        if (personScore < score) {
                                            personScore = score;
                                        }
                                    }
                                } else if ("car".equals(result.getClassName())) {
                                    int left = (int) (result.getX() * 320.0F);
                                    int top = (int) (result.getY() * 320.0F);
                                    float x = result.getX();
                                    int right = (int) ((result.getWidth() + x) * 320.0F);
                                    float y = result.getY();
                                    if (processor.isRectInside(left, top, right, (int) ((result.getHeight() + y) * 320.0F))) {
                                        int score = (int) (result.getScore() * 100.0F);
                                        if (carScore < score) {
                                            carScore = score;
                                        }
                                    }
                                }
                            }
                            // Capping both scores at 99 keeps the packed alarm value exact: car 45
                            // and person 99 give 4599, whereas a person score of 100 would read as
                            // car 46.
                            if (personScore > 99) {
                                personScore = 99;
                            }
                            if (carScore > 99) {
                                carScore = 99;
                            }
                            // 以 -4 标记帧携带检测结果，flags 为行人分数，size 为车辆分数
                            EncodedBufferManager.Frame marker = new EncodedBufferManager.Frame();
                            marker.trackIndex = -4;
                            marker.metadata = new DiMp4CusInfo.Item(frame.timestamp, results);
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            marker.info = info;
                            info.flags = personScore;
                            info.size = carScore;
                            try {
                                // A failure to enqueue the marker is logged only when wireless ADB
                                // is enabled, and the alarm is still sent.
                                js3.frameQueue.enqueue(marker);
                            } catch (Throwable e) {
                                if (AppUtils.wirelessAdbEnabled) {
                                    Log.i("diplus", "NoRet", e);
                                }
                            }
                            SentryRecorder.RecordListener listener = js3.listener;
                            if (listener != null) {
                                ((AlarmSender) listener).dispatchAlarm(1, carScore * 100 + personScore, null);
                            }
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        }
    }

    public PipelineTask(SentryRecorder recorder, int kind) {
        this.kind = kind;
        this.recorder = recorder;
    }
}
