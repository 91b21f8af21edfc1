/*
 * Adapts one object to several callback interfaces (value-returning task, void task,
 * encoded-buffer sink, and a loop step used by worker threads), where the integer kind picks which
 * branch runs and which type the payload is cast to. The short branches release resources, toggle
 * audio settings or ask an encoder for a sync frame. The long ones drain queued encoded frames
 * into segmented MP4 output, run a vehicle detector that locks onto a stable box ahead and then
 * hands off to a movement check, and split audio frames into numbered packets for a channel.
 */
package androidx.camera.camera2.internal.compat.workaround;

import app.protocol.VideoFrameHeader;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.os.Bundle;
import android.util.Log;


import app.storage.DirectBufferHolder;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.so.VideoProcessor;
import com.elreto.diplus.so.ai.DetectorResult;
import com.elreto.diplus.so.ai.Native;
import com.elreto.jt1078.JTRTAVCodeType;
import com.elreto.media.EncodedBufferManager;
import com.elreto.media.MuxerFactory;

import app.util.DeviceFeatures;
import app.util.TaskLoopThread;
import app.instrument.H264Encoder;
import app.stream.EncodedSink;

import app.audio.AudioController;
import app.audio.PcmPlayer;
import app.audio.TalkController;
import app.camera.encoder.CameraEncoder;
import app.camera.encoder.Mp4Recorder;
import app.calverel.AiAlarmController;
import app.events.AudioSource;
import jt808.Jt1078Session;

import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;


/**
 * Each interface method switches on b and casts c to the type that kind expects, so a payload
 * whose type does not match its kind fails with ClassCastException.
 */
public final class a implements SafeRunner.VoidTask, EncodedSink, SafeRunner.ResultTask {
    /**
     * Payload whose runtime type depends on b; it is never reassigned after construction.
     */
    public final Object c;
    /**
     * Kind code; any value a method does not list goes to that method's default branch.
     */
    public final int b;

    public a(final Object payload, final int kind) {
        this.b = kind;
        this.c = payload;
    }

    @Override
    public final Object call() throws IllegalAccessException, InvocationTargetException {
        switch (this.b) {
            case 22: {
                final AudioController audioController = (AudioController) this.c;
                final Object[] arguments = new Object[0];
                // Calls the reflected method with no arguments on the audio manager; its result
                // must be an Integer, which is unboxed and boxed again as the call result, and
                // reflection errors propagate through the throws clause.
                return ((Integer) audioController.volumeSetter.invoke(audioController.audioManager, arguments)).intValue();
            }
            default: {
                // Every kind except 22 treats the payload as a talk session and turns echo
                // cancellation on, returning the engine's result.
                return ((TalkController.Session) this.c).audioEngine.setEchoCancel(true);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.b) {
            // Every kind except 19, 20, 24 and 25 lands here and releases a VideoProcessor.
            default: {
                ((VideoProcessor) this.c).release();
                break;
            }
            case 19: {
                ((AudioRecord) this.c).release();
                break;
            }
            case 20: {
                final H264Encoder binaryReader = (H264Encoder) this.c;
                final Bundle parameters = new Bundle();
                // "request-sync" is the MediaCodec parameter that asks a running encoder for a
                // sync frame soon, and 0 is the value that key takes.
                parameters.putInt("request-sync", 0);
                binaryReader.codec.setParameters(parameters);
                break;
            }
            case 24: {
                ((AudioSource.Source) this.c).release();
                break;
            }
            // The player is stopped by clearing the engine's running flag, not released.
            case 25: {
                ((PcmPlayer) this.c).engine.setRunning(false);
                break;
            }
        }
    }

    /** The loop step of the writer and AI threads (TaskLoopThread.ThrowingTask through a method reference). */
    public final boolean process() throws InterruptedException {
        // Returned as false when no frame arrives; in the recorder branch it is also reused
        // briefly as the segment-too-long test.
        boolean result = false;
        switch (this.b) {
            default: {
                final Mp4Recorder mp4Recorder = (Mp4Recorder) this.c;
                // take blocks until a frame is queued, so the writer thread waits while idle, and
                // an interrupt surfaces as InterruptedException.
                final EncodedBufferManager.Frame frame = ((ArrayBlockingQueue<EncodedBufferManager.Frame>) mp4Recorder.bufferPool2.handle).take();
                if (frame != null) {
                    final MediaCodec.BufferInfo info = frame.info;
                    final ByteBuffer buffer = frame.buffer;
                    final MuxerFactory.MediaSink muxer2 = mp4Recorder.muxer2;
                    if (muxer2 != null) {
                        synchronized (muxer2) {
                            // Track 1 samples are written only once the segment has started;
                            // earlier ones are dropped, though their buffer is still returned at
                            // the end.
                            if (frame.trackIndex == 1) {
                                if (muxer2.isStarted()) {
                                    mp4Recorder.writeSample(muxer2, frame.trackIndex, buffer, info);
                                }
                            } else {
                                // Flag 2 is MediaCodec's codec-config flag; the data is copied
                                // into a direct buffer of info.size bytes because the frame's own
                                // buffer goes back to the pool below, and flip readies the copy
                                // for reading.
                                if ((info.flags & 2) != 0x0) {
                                    // codec config data: kept and written ahead of the next key frame
                                    mp4Recorder.buffer = ByteBuffer.allocateDirect(info.size);
                                    mp4Recorder.buffer.put(buffer);
                                    ((Buffer) mp4Recorder.buffer).flip();
                                    mp4Recorder.bufferInfo = info;
                                }
                                else {
                                    // Flag 1 is the key-frame flag, so segments only close and
                                    // open on key frames.
                                    if ((info.flags & 0x1) != 0x0) {
                                        // The started field here means a close is pending; it was
                                        // set by the size or duration test on an earlier frame.
                                        if (mp4Recorder.started) {
                                            mp4Recorder.started = false;
                                            muxer2.end();
                                        }
                                        // Opening a segment schedules a segment check, records
                                        // this key frame's time as the segment start, and sets
                                        // track formats and time offset only if the sink has none
                                        // yet.
                                        if (!muxer2.isStarted()) {
                                            mp4Recorder.segmentManager.scheduleCheck();
                                            mp4Recorder.lastPtsUs = info.presentationTimeUs;
                                            if (muxer2.hasNoTracks()) {
                                                muxer2.setTrackFormats(mp4Recorder.muxer.getOutputFormats());
                                                muxer2.setTimeOffset(mp4Recorder.baseVideoWallTime);
                                            }
                                            // The stored config sample gets the key frame's
                                            // timestamp so it is written just before it; with no
                                            // stored config a null buffer is passed with the key
                                            // frame's info.
                                            final MediaCodec.BufferInfo bufferInfo = mp4Recorder.bufferInfo;
                                            if (bufferInfo != null) {
                                                bufferInfo.presentationTimeUs = info.presentationTimeUs;
                                                mp4Recorder.writeSample(muxer2, frame.trackIndex, mp4Recorder.buffer, bufferInfo);
                                            }
                                            else {
                                                mp4Recorder.writeSample(muxer2, frame.trackIndex, null, info);
                                            }
                                        }
                                    }
                                    if (muxer2.isStarted()) {
                                        // marks the segment to be closed at the next key frame once it is too large or too long
                                        if (!mp4Recorder.started) {
                                            if (muxer2.getWrittenBytes() >= mp4Recorder.maxBytes) {
                                                mp4Recorder.started = true;
                                            }
                                            else {
                                                // Example: maxDurationUs 60,000,000 and lastPtsUs
                                                // 1,000,000 give a pending close once a frame's time
                                                // reaches 61,000,000; zero or below turns the
                                                // duration limit off.
                                                final long maxDurationUs = mp4Recorder.maxDurationUs;
                                                if (maxDurationUs > 0L) {
                                                    final long lastPtsUs = mp4Recorder.lastPtsUs;
                                                    if (lastPtsUs >= 0L && info.presentationTimeUs - lastPtsUs >= maxDurationUs) {
                                                        result = true;
                                                    }
                                                }
                                                if (result) {
                                                    mp4Recorder.started = true;
                                                }
                                            }
                                        }
                                        // The frame is written after the test, so a pending close
                                        // takes effect at the next key frame and the segment ends
                                        // on a whole group of frames.
                                        mp4Recorder.writeSample(muxer2, frame.trackIndex, buffer, info);
                                    }
                                }
                            }
                        }
                    }
                    // The buffer goes back to the pool even when the sink is null or the sample
                    // was dropped, and a taken frame always returns true.
                    mp4Recorder.readOnlyPool.release(frame.buffer);
                    result = true;
                    break;
                }
                break;
            }
            case 26: {
                final AiAlarmController aiAlarmController = (AiAlarmController) this.c;
                // A null frame skips all work and the step returns false.
                final DirectBufferHolder nextFrame = aiAlarmController.tracker.waitForFrame();
                if (nextFrame != null) {
                    // Once running, each frame goes to the movement model; processFrame must
                    // return at least three values, which are logged.
                    if (aiAlarmController.running) {
                        final double[] values = aiAlarmController.modelEngine.processFrame(nextFrame.buffer);
                        Log.d("vansai", String.format("%.3f %.3f %.3f", values[0], values[1], values[2]));
                        if (aiAlarmController.detector.detect(values)) {
                            Log.d("vansai", "\u7efc\u5408\u5224\u65ad\u524d\u8f66\u79fb\u52a8");
                            System.currentTimeMillis();
                            aiAlarmController.setAlarmLevel(3);
                            aiAlarmController.reset();
                            // The sleep blocks this loop thread for 3 s while alarm level 3 is
                            // set, then drops to level 1.
                            Thread.sleep(3000L);
                            aiAlarmController.setAlarmLevel(1);
                        }
                    }
                    else {
                        // Before locking on, the frame is converted into frameBuffer and run
                        // through the native detector.
                        aiAlarmController.modelEngine.prepareInput(nextFrame.buffer, aiAlarmController.frameBuffer);

                        final Native nativeEngine = aiAlarmController.nativeEngine;
                        final ByteBuffer frameBuffer = aiAlarmController.frameBuffer;

                        final long handle = nativeEngine.handle;
                        // A zero handle means no native call; a null result is treated as no
                        // detections.
                        final DetectorResult[] nativeResults = handle == 0L ? null : Native.nativeProcess(handle, frameBuffer);
                        final DetectorResult[] results = (nativeResults != null) ? nativeResults : new DetectorResult[0];
                        if (results.length > 0) {
                            float bestDistance = Float.MAX_VALUE;
                            float centerY = 0.0f;
                            float width = 0.0f;
                            float height = 0.0f;
                            float left = 0.0f;
                            float top = 0.0f;
                            // 2.0 is a sentinel outside every accepted position; it stays there
                            // only when no box qualifies.
                            float centerX = 2.0f;
                            // picks the vehicle box inside the lane area that lies closest to the last reference point
                            for (final DetectorResult detectorResult : results) {
                                if (aiAlarmController.vehicleLabels.contains(detectorResult.getClassName())) {
                                    final float boxCenterX = detectorResult.getWidth() / 2.0f + detectorResult.getX();
                                    final float boxLowerY = detectorResult.getHeight() * 0.75f + detectorResult.getY();
                                    // max scales from 0 at lower-edge height 0.55 to 1 at 0.85;
                                    // for example 0.7 gives 0.5.
                                    final float max = Math.max(0.0f, Math.min(1.0f, (boxLowerY - 0.55f) / 0.3f));
                                    // The allowed centre range widens with depth: 0.47 to 0.53 at
                                    // height 0.55, 0.30 to 0.70 at 0.85, and 0.385 to 0.615 at
                                    // 0.7; width and height must each lie between 0.05 and 0.65.
                                    if (boxCenterX >= -0.16999999f * max + 0.47f && boxCenterX <= max * 0.17000002f + 0.53f && boxLowerY >= 0.55f && boxLowerY <= 0.85f && detectorResult.getWidth() >= 0.05f && detectorResult.getWidth() <= 0.65f && detectorResult.getHeight() >= 0.05f && detectorResult.getHeight() <= 0.65f) {
                                        // Distance is the sum of the x and y offsets from the last
                                        // stored reference point.
                                        final float distance = Math.abs(boxCenterX - aiAlarmController.centerX) + Math.abs(boxLowerY - aiAlarmController.centerY);
                                        if (distance < bestDistance) {
                                            // Unless ready is set, only boxes within 0.05 of the
                                            // reference qualify, and each pick clears ready, so
                                            // any later pick in the same frame must also lie that
                                            // close.
                                            if (!aiAlarmController.ready && distance > 0.05f) {
                                                continue;
                                            }
                                            left = detectorResult.getX();
                                            top = detectorResult.getY();
                                            width = detectorResult.getWidth();
                                            height = detectorResult.getHeight();
                                            aiAlarmController.ready = false;
                                            centerX = boxCenterX;
                                            centerY = boxLowerY;
                                            bestDistance = distance;
                                        }
                                    }
                                }
                            }
                            // A chosen box always has centre x at most 0.70, so a value below 1
                            // means a box was picked.
                            if (centerX < 1.0f) {
                                Log.d("vansai", String.format("%.3f,%.3f %.3f,%.3f", centerX, centerY, aiAlarmController.centerX, aiAlarmController.centerY));
                                aiAlarmController.centerX = centerX;
                                aiAlarmController.centerY = centerY;
                                aiAlarmController.timestamp = System.currentTimeMillis();
                                // Example: width 0.06 and height 0.2 give 0.3, which is below
                                // 0.35, so the reference point is updated but the box is not added
                                // to the stability history.
                                final float aspectRatio = width / height;
                                if (aspectRatio < 0.35f || aspectRatio > 2.5f) {
                                    Log.d("vansai", "\u5bbd\u9ad8\u6bd4\u5f02\u5e38\uff0c\u8df3\u8fc7\u7a33\u5b9a\u68c0\u6d4b");
                                }
                                else {
                                    final LinkedList distanceHistory = aiAlarmController.distanceHistory;
                                    distanceHistory.add(centerX);
                                    final LinkedList alarmHistory = aiAlarmController.alarmHistory;
                                    alarmHistory.add(centerY);
                                    // Both histories are trimmed together, so they always hold the
                                    // same number of points, at most three.
                                    if (distanceHistory.size() > 3) {
                                        distanceHistory.poll();
                                        alarmHistory.poll();
                                    }
                                    // stable when the last three positions differ by at most 0.01 on both axes
                                    int stable = 0;
                                    stableCheck: {
                                        if (distanceHistory.size() >= 3) {
                                            final Float[] xs = (Float[]) distanceHistory.toArray(new Float[0]);
                                            final Float[] ys = (Float[]) alarmHistory.toArray(new Float[0]);
                                            for (int i = 1; i < xs.length; ++i) {
                                                // Example: x values 0.500, 0.505, 0.512 differ by
                                                // 0.005 and 0.007, so they count as stable if y also
                                                // moves by no more than 0.01.
                                                if (Math.abs(xs[i] - xs[i - 1]) > 0.01f || Math.abs(ys[i] - ys[i - 1]) > 0.01f) {
                                                    stable = 0;
                                                    break stableCheck;
                                                }
                                            }
                                            stable = 1;
                                        }
                                    }
                                    if (stable != 0) {
                                        Log.d("vansai", "\u57fa\u51c6\u4f4d\u7f6e\u5df2\u56fa\u5b9a: " + centerX + ", " + centerY);
                                        result = true;
                                    }
                                }
                                if (result) {
                                    // The ROI is the middle half of the box across and its lower
                                    // three quarters down, scaled by 320; for example left 0.4,
                                    // top 0.5, width 0.2, height 0.2 give 144, 176, 32, 48.
                                    aiAlarmController.modelEngine.setRoi((int)((width / 4.0f + left) * 320.0f), (int)((top + height / 4.0f) * 320.0f), (int)(width / 2.0f * 320.0f), (int)((height - height / 4.0f) * 320.0f));
                                    aiAlarmController.modelEngine.processFrame(nextFrame.buffer);
                                    // Setting running sends the next frames to the movement
                                    // branch, and alarm level 2 marks the lock.
                                    aiAlarmController.running = true;
                                    aiAlarmController.setAlarmLevel(2);
                                }
                            } else {
                                // With detections but none in the lane area for over 3 s since the
                                // last reference update, the tracker resets to level 1; both
                                // breaks skip the final assignment and return false.
                                if (System.currentTimeMillis() - aiAlarmController.timestamp > 3000L) {
                                    aiAlarmController.reset();
                                    aiAlarmController.setAlarmLevel(1);
                                    aiAlarmController.timestamp = System.currentTimeMillis();
                                    Log.d("vansai", "timeout");
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    // Otherwise the step returns the inverse of the distance monitor's running
                    // flag.
                    result = !aiAlarmController.distanceMonitor.running;
                    break;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public final void writeEncodedBuffer(final int trackIndex, final MediaCodec.BufferInfo bufferInfo, final ByteBuffer byteBuffer) {
        switch (this.b) {
            default: {
                // Every kind except 21 forwards the buffer as track 1 to the encoder's
                // low-frame-rate handler, ignoring the given track index.
                CameraEncoder.handleLowFpsBuffer(((CameraEncoder.TrackSink) this.c).owner.owner, 1, byteBuffer, bufferInfo);
                break;
            }
            case 21: {
                final Jt1078Session jt1078Session = (Jt1078Session) this.c;
                final Jt1078Session.Channel channel = jt1078Session.channel;
                // Without a channel nothing is read and the buffer position is left unchanged.
                if (channel != null) {
                    final int size = bufferInfo.size;
                    // The reused payload array only grows, to the largest frame seen so far.
                    if (jt1078Session.payloadBuffer.length < size) {
                        jt1078Session.payloadBuffer = new byte[size];
                    }
                    // Reading advances byteBuffer's position by size bytes.
                    byteBuffer.get(jt1078Session.payloadBuffer, 0, size);
                    final JTRTAVCodeType g711A = JTRTAVCodeType.G711A;
                    final byte[] payloadBuffer = jt1078Session.payloadBuffer;
                    // Holding the channel's lock keeps the sequence counter, lastMs and this
                    // frame's packets together against other code that locks the same channel.
                    synchronized (channel) {
                        // Example: 70,000,000 µs is 70,000 ms, which is clipped to 65535 for the
                        // 16-bit fields while the full value goes to the timestamp field.
                        final long timestampMs = bufferInfo.presentationTimeUs / 1000L - 0L;
                        final int clippedTimestamp = (timestampMs > 65535L) ? 65535 : ((int)timestampMs);
                        // Interval is the gap since the previous frame on this channel, clipped in
                        // the same way.
                        final long intervalMs = bufferInfo.presentationTimeUs / 1000L - channel.lastMs;
                        final int clippedInterval = (intervalMs > 65535L) ? 65535 : ((int)intervalMs);
                        channel.lastMs = bufferInfo.presentationTimeUs / 1000L;
                        int offset = 0;
                        int chunkSize;
                        boolean last;
                        // sends the audio in packets of at most 950 bytes
                        while (offset < size) {
                            chunkSize = size - offset;
                            int fragmentType;
                            boolean lastChunk;
                            // Example: a 2000-byte frame is sent as 950 bytes (type 1), 950 bytes
                            // (type 3), then 100 bytes (type 2, last); a frame of 950 bytes or
                            // fewer goes as one type 0 packet.
                            if (chunkSize > 950) {
                                if (offset == 0) {
                                    fragmentType = 1;
                                    chunkSize = 950;
                                    lastChunk = false;
                                }
                                else {
                                    fragmentType = 3;
                                    chunkSize = 950;
                                    lastChunk = false;
                                }
                            }
                            else if (size > 950) {
                                fragmentType = 2;
                                lastChunk = true;
                            }
                            else {
                                fragmentType = 0;
                                lastChunk = true;
                            }
                            final VideoFrameHeader videoFrameHeader = channel.buildHeader(lastChunk, g711A, chunkSize, (byte)3, (byte)fragmentType);
                            final int seq = channel.seq;
                            // The sequence number wraps from 65535 back to 0.
                            if (++channel.seq > 65535) {
                                channel.seq = 0;
                            }
                            // Header fields are rewritten only when they change: sequence at byte
                            // 6, timestamp at 16, and the two clipped values at 24 and 26, the
                            // last three only when the header's channel value is low enough.
                            if (videoFrameHeader.sequence != seq) {
                                DeviceFeatures.writeShort(seq, videoFrameHeader.header, 6);
                                videoFrameHeader.sequence = seq;
                            }
                            if (videoFrameHeader.timestamp != timestampMs && videoFrameHeader.channel < 4) {
                                DeviceFeatures.writeLong(timestampMs, videoFrameHeader.header, 16);
                                videoFrameHeader.timestamp = timestampMs;
                            }
                            if (videoFrameHeader.frameIndex != clippedTimestamp && videoFrameHeader.channel < 3) {
                                DeviceFeatures.writeShort(clippedTimestamp, videoFrameHeader.header, 24);
                                videoFrameHeader.frameIndex = clippedTimestamp;
                            }
                            if (videoFrameHeader.packetIndex != clippedInterval && videoFrameHeader.channel < 3) {
                                DeviceFeatures.writeShort(clippedInterval, videoFrameHeader.header, 26);
                                videoFrameHeader.packetIndex = clippedInterval;
                            }
                            videoFrameHeader.setMaxSize(chunkSize);
                            // Each packet is a new array holding the header bytes followed by this
                            // chunk of the payload.
                            final byte[] packet = new byte[videoFrameHeader.getPayloadSize() + chunkSize];
                            System.arraycopy(videoFrameHeader.header, 0, packet, 0, videoFrameHeader.getPayloadSize());
                            System.arraycopy(payloadBuffer, offset + 0, packet, videoFrameHeader.getPayloadSize(), chunkSize);
                            channel.output.send(packet);
                            last = lastChunk;
                            offset += chunkSize;
                            // The final chunk ends the loop; advancing the offset to size would
                            // also end it.
                            if (last) {
                                break;
                            }
                        }
                    }
                    break;
                }
                break;
            }
        }
    }

}
