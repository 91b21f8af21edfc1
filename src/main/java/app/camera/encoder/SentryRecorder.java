/*
 * Records event clips from a camera encoder: onEncodedBuffer keeps a rolling cache of encoded
 * GOPs, and while recording is set it replays that cache into an MP4 sink and then streams live
 * frames until gopDurationUs of video has passed since the start point. connect, called first from
 * the constructor, sets videoPath and storage, which start later relies on. start opens the writer
 * and launches the write, sentry and optional detector threads. stop2, release and stopWorker wake
 * their buffers and shut them down. Marker frames with negative track indexes (-2, -3, -5) go
 * through frameQueue. When a write fails, flushRollbackGop replays the cache once the path has
 * changed.
 */
package app.camera.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;

import app.tordedex.TordedexEffect;
import app.calverel.AlarmSender;
import app.calverel.PeakBuffer;
import app.calverel.ServiceActionRunner;
import app.dispatch.Effect;
import gl.readback.FrameTiming;
import app.media.MediaTrack;
import app.media.SinkALike;
import app.render.FrameRenderer;
import app.storage.DirectBufferHolder;
import app.storage.FreeSpaceKeeper;
import app.util.AppUtils;
import app.util.BufferExchange;
import app.util.ByteBufferPool;
import app.util.EventQueue;
import app.util.FrameExchange;
import app.util.ModelFiles;
import app.util.TaskLoopThread;
import app.vehicle.DiplusStateSync;
import gl.readback.CodecSurfaceTarget;
import gl.readback.ReadbackState;

import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.so.VideoProcessor;
import com.elreto.diplus.so.ai.Native;
import com.elreto.media.DiMp4CusInfo;
import com.elreto.media.DipStreamType;
import com.elreto.media.EncodedBufferManager;
import com.elreto.media.MuxerFactory;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class SentryRecorder extends CameraEncoder {
	public final DiMp4CusInfo cusInfo = new DiMp4CusInfo();
	public final EncodedBufferManager bufferManager;
	public final long gopDurationUs;
	/**
	 * Every use casts this to AlarmSender, so a listener of any other type fails at the first
	 * dispatch.
	 */
	public final RecordListener listener;
	public final StatusListener statusListener;
	public final ByteBufferPool bufferPool3 = new ByteBufferPool();
	public final Native nativeModel;
	public final VideoProcessor nativeProcessor;
	public final long maxBytes;
	/**
	 * Per-track timestamps, reset to Long.MIN_VALUE by start and before each rollback flush.
	 */
	public final long[] trackPts = {Long.MIN_VALUE, Long.MIN_VALUE};
	/**
	 * Holds live frames and marker frames; enqueue failures are swallowed at every call site in
	 * this class.
	 */
	public final EventQueue frameQueue = new EventQueue(4096);
	/**
	 * Reset to -1 after finishSegment uses them; only a first entry of 0 or more adds a ".a_b"
	 * suffix.
	 */
	public final int[] segmentIndex = {-1, -1};
	public final AtomicReference<Integer> counter = new AtomicReference<>(0);
	/** Highest person (0) and car (1) scores seen by the detector in this file. */
	public final int[] maxScores = new int[2];
	public final MuxerFactory.Listener writerCallback = new MuxerHolder(this);
	public final boolean withAudio;
	public String videoPath;
	public int fps = 0;
	public TaskLoopThread sentryThread;
	public TaskLoopThread writeThread;
	public TaskLoopThread aiThread;
	public MuxerFactory.MediaSink mp4Writer;
	public boolean writeFailed;
	public volatile long lastWriteMs;
	public volatile long lastSentryMs;
	public long lastPtsUs;
	public volatile boolean recording;
	public long exceptionStartUs = Long.MIN_VALUE;
	public boolean waitingKeyFrame;
	public FreeSpaceKeeper storage;
	public boolean limitReached;
	public long elapsedUs;
	public FrameExchange convBuffer;
	public String failedPath;
	public ByteBuffer nativeBuffer;
	public GopWriter gopWriter;
	public boolean outputSeen;
	public long lastOutputMs;
	public FrameExchange frameBuffer;
	public ReadbackState bufferFeeder;

	public SentryRecorder(
			Handler handler, int cameraId, int rotation, DiplusStateSync state,
			String videoPath, double minFreeSpaceGb, double maxFolderGb,
			double cacheSizeMb, int fps, int cacheDuration, int gopSize,
			boolean useNativeInference, AlarmSender listener,
			ServiceActionRunner statusListener) {
		super(state, 320, 320);
		tag = "COW";
		this.rotation = rotation;
		this.camera = null;
		connect(videoPath, minFreeSpaceGb, maxFolderGb,
				handler,
				PathChangeType.INIT);

		nativeProcessor = new VideoProcessor();
		this.fps = fps;
		// cacheDuration is in seconds, so a value of 10 keeps about 10,000,000 µs of GOPs before
		// trimming.
		bufferManager = new EncodedBufferManager(
				1000000 * cacheDuration,
				new FrameConsumer(this, 0)
		);

		// Seconds to microseconds: gopSize 30 gives 30,000,000 µs, the clip length measured from
		// exceptionStartUs.
		gopDurationUs = gopSize * 1000000L;
		// Megabytes to bytes: 200 gives 209,715,200. This is the per-file size limit in writeFrame
		// and half the space requested on a no-space error.
		maxBytes = (long) (cacheSizeMb * 1024 * 1024);
		bitRate = Integer.MAX_VALUE;

		boolean nativeReady = false;
		// The native model is used only if inference is enabled and the model files are present,
		// possibly after extracting them from the archive.
		if (useNativeInference) {
			if (ModelFiles.hasModelFiles()) {
				nativeReady = true;
			} else {
				// Model files may still be packed in the archive
				File archive = ModelFiles.archiveFile();
				if (archive != null && archive.exists() && ModelFiles.extractArchive()) {
					nativeReady = ModelFiles.hasModelFiles();
				}
			}
		}

		if (nativeReady) {
			nativeModel = new Native();
			// The buffer is four times the backendType * cameraType * 3 size used for the frame
			// exchanges.
			nativeBuffer = ByteBuffer.allocateDirect(backendType * cameraType * 12);
		} else {
			nativeModel = null;
		}

		this.listener = listener;
		this.statusListener = statusListener;
		this.withAudio = true;
		this.cameraId = cameraId;
		this.rotation = rotation;
		useThread = true;
	}

	public final void flushRollbackGop(MuxerFactory.MediaSink writer) {
		// This runs only after a write failure, and only once videoPath differs from the path that
		// failed, so the cache is not replayed into the same broken storage.
		if (!writeFailed || AppUtils.isSamePath(videoPath, failedPath)) return;
		long[] endPtsUs = {Long.MIN_VALUE};
		try {
			for (int i = 0; i < trackPts.length; i++) {
				trackPts[i] = Long.MIN_VALUE;
			}
			// The callback fills endPtsUs[0]; if it stays Long.MIN_VALUE, nothing was written and
			// no log line is made.
			bufferManager.flushTo(new androidx.camera.core.processing.j_2(
					this,
					3,
					writer,
					endPtsUs
			));
			writeFailed = false;
			failedPath = null;
			if (endPtsUs[0] != Long.MIN_VALUE) {
				AppUtils.logMessage(
						"[AVMCSentryRecordBySo] 切盘后已回溯写入最后一个GOP, endPtsUs=" + endPtsUs[0]
				);
			}
		} catch (Throwable throwable) {
			// If the replay fails, the new path is recorded as failed, so the next call returns
			// early until the path changes again.
			writeFailed = true;
			failedPath = videoPath;
			AppUtils.logError(throwable);
			AppUtils.logMessage(
					"[AVMCSentryRecordBySo] 回溯GOP写入失败, 标记存储不可用: " + videoPath
							+ ", err=" + throwable.getMessage()
			);
			RecordStorageManager.INSTANCE.markUnavailable(videoPath);
		}
	}

	public final void stop2() {
		// The thread field is cleared first, so a second stop2 call skips AI teardown. The task at
		// the end still runs on every call.
		TaskLoopThread aiThread = this.aiThread;
		if (aiThread != null) {
			this.aiThread = null;
			BufferExchange buffer = this.convBuffer;
			if (buffer != null) {
				// running is cleared outside the lock for threads that are polling, and again
				// under the lock before notifyAll so that a waiter sees it on waking. pendingSlot
				// -1 leaves no slot to consume.
				buffer.running = false;
				synchronized (buffer.lock) {
					buffer.running = false;
					buffer.pendingSlot = -1;
					buffer.lock.notifyAll();
				}
			}
			aiThread.shutdown();
			// The handle is zeroed before the native release, so the model is released at most
			// once.
			if (nativeModel != null && nativeModel.handle != 0) {
				long handle = nativeModel.handle;
				nativeModel.handle = 0;
				Native.nativeRelease(handle);
			}
			this.convBuffer = null;
			((AlarmSender) this.listener).dispatchAlarm(1, 0, null);
		}
		SafeRunner.runQuietly(new PipelineTask(this, 4)::execute);
	}

	public final void release() {
		// stop2 runs first, so the AI thread and native model are gone before the other threads
		// stop and the writer is handed off.
		stop2();

		BufferExchange frameBuffer = this.frameBuffer;
		if (frameBuffer != null) {
			frameBuffer.running = false;
			synchronized (frameBuffer.lock) {
				frameBuffer.running = false;
				frameBuffer.pendingSlot = -1;
				frameBuffer.lock.notifyAll();
			}
		}

		TaskLoopThread sentryThread = this.sentryThread;
		if (sentryThread != null) {
			this.sentryThread = null;
			sentryThread.shutdown();
		}

		TaskLoopThread writeThread = this.writeThread;
		if (writeThread != null) {
			this.writeThread = null;
			writeThread.shutdown();
		}

		MuxerFactory.MediaSink writer = this.mp4Writer;
		if (writer != null) {
			this.mp4Writer = null;
			// The writer field is cleared before the task runs, so a second release call does not
			// finish the same writer again.
			SafeRunner.runQuietly(new androidx.camera.camera2.interop.e(22, this, writer));

			VideoProcessor processor = this.nativeProcessor;
			Objects.requireNonNull(processor);
			SafeRunner.runQuietly(new androidx.camera.camera2.internal.compat.workaround.a(processor, 29));
		}
	}

	public final boolean writeFrame(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer data) {
		long maxBytes = this.maxBytes;
		boolean increased = true;
		try {
			// limitReached latches once the file reaches maxBytes. onEncodedBuffer clears it at
			// the next video key frame and enqueues a -2 marker.
			if (!limitReached && mp4Writer.getWrittenBytes() >= maxBytes) {
				limitReached = true;
			}
			long beforeBytes = mp4Writer.getWrittenBytes();
			mp4Writer.writeSample(trackIndex, info, data);
			long afterBytes = mp4Writer.getWrittenBytes();
			// Returns true only if the sink's byte count grew. A sample the sink buffered or
			// dropped returns false without counting as a failure.
			increased = afterBytes > beforeBytes;
		} catch (Throwable throwable) {
			// On a no-space error, twice maxBytes is requested, for example 419,430,400 bytes for
			// a 200 MB limit. Any failure then marks the path failed so that flushRollbackGop can
			// replay after a path change.
			if (AppUtils.isNoSpaceError(throwable)) {
				storage.ensureFreeSpace(maxBytes * 2);
			}
			AppUtils.logError(throwable);
			AppUtils.logMessage(
					"[AVMCSentryRecordBySo] 写入错误, 标记存储不可用: " + videoPath
							+ ", err=" + throwable.getMessage()
			);
			writeFailed = true;
			failedPath = videoPath;
			RecordStorageManager.INSTANCE.markUnavailable(videoPath);
			return false;
		}
		return increased;
	}

	@Override
	public final void connect(
			String videoPath,
			double minFreeSpaceGb,
			double maxFolderGb,
			Handler handler,
			PathChangeType pathChangeType) {
		MuxerFactory.MediaSink oldWriter = this.mp4Writer;
		String previousPath = this.videoPath;
		// The same path is skipped. A null path is not skipped and reaches new File below.
		if (videoPath != null && videoPath.equals(previousPath)) {
			Log.d("diplus",
					"[AVMCSentryRecordBySo] 存储目录未变化, 跳过changeVideoPath: "
							+ videoPath + ", reason=" + pathChangeType
			);
			return;
		}
		this.videoPath = videoPath;

		File dir = new File(videoPath);
		// If the directory cannot be created, videoPath goes back to the old location, where storage
		// and writers stay, so a retry with the same path is not skipped.
		if (!dir.exists() && !AppUtils.ensureDirectory(dir)) {
			AppUtils.logMessage("S创建文件夹错误:" + videoPath);
			this.videoPath = previousPath;
			return;
		}

		// The GB limits are converted with 2^30 bytes per GB, for example 2.5 GB gives
		// 2,684,354,560 bytes.
		storage = new FreeSpaceKeeper(
				videoPath,
				(long) (minFreeSpaceGb * 1.073741824E9),
				(long) (1.073741824E9 * maxFolderGb),
				handler
		);

		if (oldWriter != null) {
			// The new writer is installed before the old one is finished, so samples written from
			// here on go to the new directory.
			MuxerFactory.MediaSink newWriter = MuxerFactory.create(
					withAudio, videoPath, DipStreamType.A, writerCallback);
			newWriter.setTimeOffset(baseVideoWallTime);
			mp4Writer = newWriter;
			// The old writer is finished while holding its monitor, so it does not finish while
			// another thread holding that monitor is still writing to it.
			synchronized (oldWriter) {
				finishSegment(oldWriter);
			}
		}

		AppUtils.logMessage("设置存储目录:" + videoPath + " " + pathChangeType);

		GopWriter gopWriter = this.gopWriter;
		if (gopWriter != null && gopWriter.active) {
			MuxerFactory.MediaSink oldGopWriter = gopWriter.segmentWriter;
			if (oldGopWriter != null) {
				MuxerFactory.MediaSink newGopWriter = MuxerFactory.create(
						gopWriter.owner.withAudio, videoPath, DipStreamType.L, null);
				newGopWriter.setTimeOffset(gopWriter.owner.baseLowFpsWallTime);
				newGopWriter.setTimeMapper(gopWriter.owner.ptsTracker);
				gopWriter.segmentWriter = newGopWriter;
				CameraEncoder owner = gopWriter.owner;
				CodecSurfaceTarget codecSession = owner.secondaryEncoder;
				if (codecSession != null) {
					MediaCodec encoder = codecSession.encoder;
					if (encoder != null) {
						try {
							Bundle params = new Bundle();
							// "request-sync" asks MediaCodec for a sync frame, so the new low-rate
							// file can begin on a key frame. Failures are ignored.
							params.putInt("request-sync", 0);
							encoder.setParameters(params);
						} catch (Throwable throwable) {
							throwable.getMessage();
						}
					}
				} else {
					// Without a secondary codec, the sink is flushed instead.
					SinkALike sink = owner.sink;
					if (sink != null) {
						sink.flush();
					}
				}
				synchronized (oldGopWriter) {
					oldGopWriter.end();
				}
			}
			AppUtils.logMessage("缩时设置存储目录:" + videoPath + " " + pathChangeType);
		}
	}

	@Override
	public final CodecSurfaceTarget createCodecSession(
			String codecType, int width, int height,
			String mimeType, int bitRate, int frameRate,
			int iFrameInterval, Effect inputEffect, FrameTiming inputConfig) {
		CodecSurfaceTarget session = super.createCodecSession(
				codecType, width, height, mimeType, bitRate, frameRate, iFrameInterval,
				inputEffect, inputConfig
		);
		// bufferFeeder is built in onResolutionChanged, so it is null if a session is created
		// before any resolution is reported.
		session.readback = bufferFeeder;
		return session;
	}

	@Override
	public final Effect wrapEncoder(Effect effect, int width, int height) {
		DiplusStateSync env = this.stateSync;
		Context context = env.context;
		return new TordedexEffect(effect, env.state, width, height,
				context == null ? null : context.getAssets(), false, true);
	}

	@Override
	public final void onEncodedBuffer(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer data) {
		// Buffers with timestamp 0 are dropped. Audio is also dropped until the first video key
		// frame has opened a GOP.
		if (info.presentationTimeUs == 0) return;
		if (trackIndex == 1 && bufferManager.currentGop == null) return;

		// The sample is copied into a pooled buffer so that the frame outlives the codec's buffer.
		// releaseFrame returns the copy to the pool when refCount reaches zero.
		ByteBuffer frameData = bufferPool3.obtain(info.size);
		frameData.put(data.asReadOnlyBuffer());
		frameData.flip();
		EncodedBufferManager.Frame frame = new EncodedBufferManager.Frame();
		frame.buffer = frameData;
		frame.info = info;
		frame.trackIndex = trackIndex;

		EncodedBufferManager bufferManager = this.bufferManager;
		synchronized (bufferManager) {
			frame.refCount.incrementAndGet();
			// A codec-config buffer is kept in its own direct copy, outside the pool, and attached
			// to every later GOP that a key frame opens.
			if (frame.trackIndex == 0 && (frame.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				bufferManager.lastFrame = new EncodedBufferManager.Frame();
				bufferManager.lastFrame.info = frame.info;
				ByteBuffer configData = ByteBuffer.allocateDirect(frame.info.size);
				configData.put(frame.buffer.asReadOnlyBuffer());
				configData.flip();
				bufferManager.lastFrame.buffer = configData;
			} else if (frame.trackIndex == 0 && (frame.info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
				bufferManager.currentGop = new EncodedBufferManager.GOP();
				EncodedBufferManager.GOP.setConfigFrame(bufferManager.currentGop, bufferManager.lastFrame);
				bufferManager.currentGop.add(frame);
				bufferManager.gops.add(bufferManager.currentGop);
			} else if (bufferManager.currentGop != null) {
				bufferManager.currentGop.add(frame);
			}

			if (bufferManager.currentGop != null) {
				// Cache trimming, for example: maxDuration 10,000,000 µs and a GOP ending at
				// 25,000,000 µs move the cut to 15,000,000. lastPts only moves forward, so a
				// smaller candidate leaves it unchanged.
				long candidateTrimUs = bufferManager.currentGop.endPtsU - bufferManager.maxDuration;
				if (candidateTrimUs > bufferManager.lastPts) {
					bufferManager.lastPts = candidateTrimUs;
				}
				bufferManager.trimBefore(bufferManager.lastPts);
			}
		}

		if (recording) {
			// The first video frame after recording is set becomes the clip start and triggers a
			// replay of the cached GOPs. Audio before that frame is not written here.
			if (exceptionStartUs == Long.MIN_VALUE) {
				if (trackIndex == 0) {
					waitingKeyFrame = false;
					exceptionStartUs = info.presentationTimeUs;
					mp4Writer.setTimeOffset(baseVideoWallTime);

					// Long.MAX_VALUE means unset: the flush task fills in the first replayed video
					// pts and drops earlier audio.
					long[] gopEndPtsUs = {Long.MAX_VALUE};
					SafeRunner.runQuietly(new GopFlushTask(this, gopEndPtsUs));
				}
			} else {
				if (trackIndex == 0 && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
					// A key frame after the size limit enqueues a -2 marker, so a new file can
					// start on a decodable frame.
					if (limitReached) {
						limitReached = false;
						EncodedBufferManager.Frame restartFrame = new EncodedBufferManager.Frame();
						restartFrame.trackIndex = -2;
						try {
							frameQueue.enqueue(restartFrame);
						} catch (Throwable throwable) {
							if (AppUtils.wirelessAdbEnabled) {
								Log.i("diplus", "NoRet", throwable);
							}
						}
					}
				}
				SafeRunner.runQuietly(new androidx.camera.core.processing.j_2(this, 2, frame, info));

				if (trackIndex == 0) {
					// waitingKeyFrame moves the start to this frame, which extends the clip.
					if (waitingKeyFrame) {
						waitingKeyFrame = false;
						exceptionStartUs = info.presentationTimeUs;
					}

					// For example, with a start of 100,000,000 µs and gopDurationUs 30,000,000,
					// the video frame at 130,000,000 µs ends recording. A -2 marker is queued and
					// alarm kind 0 is sent.
					if (info.presentationTimeUs - exceptionStartUs >= gopDurationUs) {
						EncodedBufferManager.Frame endFrame = new EncodedBufferManager.Frame();
						endFrame.trackIndex = -2;
						try {
							frameQueue.enqueue(endFrame);
						} catch (Throwable throwable) {
							if (AppUtils.wirelessAdbEnabled) {
								Log.i("diplus", "NoRet", throwable);
							}
						}
						if (listener != null) {
							((AlarmSender) listener).dispatchAlarm(0, 0, null);
						}
						recording = false;
						exceptionStartUs = Long.MIN_VALUE;
						AppUtils.logMessage("异常解除，已停止录像。");
					}
				}
			}
			if (trackIndex == 0) {
				lastPtsUs = info.presentationTimeUs;
			}
		}
	}

	@Override
	public final void onFrameOutput(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer data) {
		// Frames are passed on only while closed is set and the GopWriter is active. Each is
		// copied into that writer's own pool.
		if (closed) {
			GopWriter gopWriter = this.gopWriter;
			if (gopWriter != null && gopWriter.active) {
				ByteBuffer sourceBuffer = data.asReadOnlyBuffer();
				ByteBuffer frameData = gopWriter.bufferPool.obtain(info.size);
				frameData.put(sourceBuffer);
				frameData.flip();
				SafeRunner.runQuietly(new androidx.media3.exoplayer.analytics.g(gopWriter, frameData, info, trackIndex, 2));
			}
		}
	}

	@Override
	public final void attachOutput(MediaTrack sink, int width, int height) {
		// In the non-threaded mode, output is throttled to 1000 / fps ms, for example 200 ms at 5
		// fps. An fps of 0 turns throttling off. The threaded mode allocates frameBuffer only
		// once.
		if (!useThread) {
			FrameRenderer frameRenderer = frameSink;
			if (fps > 0) {
				frameRenderer.minIntervalMillis = 1000 / fps;
			} else {
				frameRenderer.minIntervalMillis = 0;
			}
			int size = nativeProcessor.setupSize(width, height, backendType, cameraType);
			frameBuffer = new FrameExchange(size, fps);
		} else if (frameBuffer == null) {
			nativeProcessor.setupSize(width, height, backendType, cameraType);
			frameBuffer = new FrameExchange(backendType * cameraType * 3, fps);
		}
		if (nativeModel != null) {
			// The detector gets its own exchange only when a native model was created.
			convBuffer = new FrameExchange(backendType * cameraType * 3, fps);
		}
	}

	@Override
	public final void start(String path, int encoderType, int bitRate, float displayRate, int maxTries, boolean secondary) {
		AppUtils.logMessage("哨兵开始启动");
		Handler handler = storage.handler;
		// storage and videoPath come from connect, which the constructor already called.
		mp4Writer = MuxerFactory.create(withAudio, videoPath, DipStreamType.A, writerCallback);
		lastWriteMs = 0;
		lastSentryMs = 0;
		writeFailed = false;
		failedPath = null;
		for (int i = 0; i < trackPts.length; i++) {
			trackPts[i] = Long.MIN_VALUE;
		}
		elapsedUs = 0;
		outputSeen = false;
		// An fps that is not below bitRate is set to 0, which turns off throttling in
		// attachOutput.
		if (bitRate <= fps) {
			fps = 0;
		}

		writeThread = new TaskLoopThread("writeMp4", null, new PipelineTask(this, 0));
		writeThread.start();
		sentryThread = new TaskLoopThread("sentryThread", null, new PipelineTask(this, 1));
		sentryThread.start();

		if (nativeModel != null) {
			File modelFile = ModelFiles.dir == null
					? null
					: new File(ModelFiles.dir, "model.nb");
			File labelFile = ModelFiles.dir == null
					? null
					: new File(ModelFiles.dir, "lbl.txt");

			if (modelFile != null && labelFile != null) {
				// These are the standard ImageNet mean and standard deviation. Detections below
				// 0.2 are filtered out.
				float[] mean = {0.485f, 0.456f, 0.406f};
				float[] std = {0.229f, 0.224f, 0.225f};
				float threshold = 0.2f;

				if (nativeModel.init(
						modelFile.getPath(), labelFile.getPath(), 2, backendType, cameraType,
						mean, std, threshold)) {
					// The detector thread starts only if the model initialized, so aiThread stays
					// null otherwise and stop2 skips it.
					aiThread = new TaskLoopThread("vanai", null, new PipelineTask(this, 2));
					aiThread.start();
				}
			}
		}

		// Types 5 and 6 are passed to the base encoder negated
		int effectiveType = encoderType == 0 ? 5 : encoderType;
		// For example, 0 becomes 5 and then -5, 6 becomes -6, and 3 stays 3.
		int signedType = (effectiveType == 5 || effectiveType == 6)
				? -effectiveType
				: effectiveType;

		if (closed) {
			gopWriter = new GopWriter(this);
			gopWriter.active = true;
			SentryRecorder owner = gopWriter.owner;
			Handler gopHandler = owner.storage.handler;
			MuxerFactory.MediaSink gopSegmentWriter = MuxerFactory.create(
					owner.withAudio, owner.videoPath,
					DipStreamType.L, null);
			gopWriter.segmentWriter = gopSegmentWriter;
			gopWriter.writeThread = new TaskLoopThread("writeMp4T", null, new MultiTaskRunner(gopWriter, 0)::process);
			gopWriter.writeThread.start();
			// The timeout fires at the next midnight and runs only while the writer is still
			// active.
			gopWriter.owner.storage.handler.postDelayed(gopWriter.timeoutTask, AppUtils.millisUntilTomorrow());
		}

		// The base encoder is started last, so the writer and threads already exist when the first
		// buffers arrive.
		super.start(path, signedType, bitRate, displayRate, maxTries, secondary);
	}

	public final void finishSegment(MuxerFactory.MediaSink writer) {
		long now = System.currentTimeMillis();

		// The fields are cleared before the bucket lookup, so a segment with no data writes zeros
		// rather than the previous segment's values.
		cusInfo.motionVector = 0;
		cusInfo.motionInfo = 0;
		cusInfo.detailGain = 0;
		cusInfo.detailGainMax = 0;
		cusInfo.moodGain = 0;
		cusInfo.moodGainMax = 0;
		cusInfo.msValues = null;

		// lastWriteMs is set only by onMp4Realm, so the lookup runs only after a segment has
		// opened. A failed lookup falls back to the empty bucket.
		if (statusListener != null && lastWriteMs > 0) {
			PeakBuffer.Bucket bucket = (PeakBuffer.Bucket) SafeRunner.callOrDefault(
					new androidx.media3.exoplayer.upstream.experimental.a(this, now, 1), PeakBuffer.emptyBucket);

			if (bucket != null && bucket.values != null && bucket.values.length != 0) {
				cusInfo.motionVector = 1;
				cusInfo.motionInfo = 1;
				cusInfo.detailGain = 3;
				cusInfo.detailGainMax = 2;
				cusInfo.moodGain = bucket.low;
				cusInfo.moodGainMax = bucket.high;
				cusInfo.msValues = bucket.values;
			}
		}

		// The metadata is marshalled now, while the values above are still set. They are cleared
		// again after the suffix is built.
		Parcel parcel = Parcel.obtain();
		cusInfo.writeToParcel(parcel, 0);
		byte[] metadata = parcel.marshall();
		parcel.recycle();

		cusInfo.items.clear();
		cusInfo.payload = null;
		cusInfo.timestamp = 0;

		String suffix = "";
		if (segmentIndex[0] >= 0) {
			suffix = "." + segmentIndex[0] + "_" + segmentIndex[1];
			segmentIndex[0] = -1;
			segmentIndex[1] = -1;
		}

		// For example, with no segment index, moodGainMax 80 and moodGain 20, the suffix is
		// ".0_0_80_20".
		if (cusInfo.moodGainMax > 0 || cusInfo.moodGain > 0) {
			if (suffix.isEmpty()) {
				suffix = ".0_0";
			}
			suffix = suffix + "_" + cusInfo.moodGainMax + "_" + cusInfo.moodGain;
		}

		writer.setSuffix(suffix);

		cusInfo.motionVector = 0;
		cusInfo.motionInfo = 0;
		cusInfo.detailGain = 0;
		cusInfo.detailGainMax = 0;
		cusInfo.moodGain = 0;
		cusInfo.moodGainMax = 0;
		cusInfo.msValues = null;

		writer.finishWithMetadata(metadata);
		// Clearing both timestamps keeps the next segment from reusing this segment's start time.
		lastWriteMs = 0;
		lastSentryMs = 0;
	}

	public final void queueSnapshot(DirectBufferHolder frame, boolean keyFrame) {
		EncodedBufferManager.Frame queuedFrame = new EncodedBufferManager.Frame();
		// -5 marks a key snapshot and -3 any other snapshot, for the consumer of frameQueue.
		queuedFrame.trackIndex = keyFrame ? -5 : -3;

		byte[] data = new byte[backendType * cameraType * 3];
		ByteBuffer srcBuffer = frame.buffer.asReadOnlyBuffer();
		// Exactly backendType * cameraType * 3 bytes are copied. A shorter buffer throws
		// BufferUnderflowException before the enqueue.
		srcBuffer.get(data);
		queuedFrame.codecData = data;
		queuedFrame.ptsUs = frame.timestamp;

		try {
			frameQueue.enqueue(queuedFrame);
		} catch (Throwable throwable) {
			if (AppUtils.wirelessAdbEnabled) {
				Log.i("diplus", "NoRet", throwable);
			}
		}
	}

	public final void releaseFrame(EncodedBufferManager.Frame frame) {
		// Each onEncodedBuffer increment must be matched by one call here, or the pooled buffer is
		// never returned.
		if (frame.refCount.decrementAndGet() <= 0) {
			bufferPool3.release(frame.buffer);
		}
	}

	@Override
	public final String getName() {
		return videoPath;
	}

	@Override
	public final boolean isOutputStalled() {
		boolean noOutputTooLong = super.isOutputStalled();
		if (!noOutputTooLong) {
			// Besides the base check, the encoder counts as stalled once output has been seen and
			// then nothing has arrived for over 30 s, for example 31,000 ms.
			if (!outputSeen) {
				return false;
			}
			long sinceLastOutputMs = System.currentTimeMillis() - lastOutputMs;
			noOutputTooLong = sinceLastOutputMs > 30_000L;
			if (AppUtils.wirelessAdbEnabled && noOutputTooLong) {
				AppUtils.logMessage(
						"noOutputDiff:" + sinceLastOutputMs
				);
			}
		}
		return noOutputTooLong;
	}

	@Override
	public final void onResolutionChanged(int width, int height) {
		nativeProcessor.setupSize(width, height, backendType, cameraType);
		frameBuffer = new FrameExchange(backendType * cameraType * 3, fps);
		// When fps is 0, the readback runs at 5 frames per second.
		int captureFps = fps > 0 ? fps : 5;
		bufferFeeder = new ReadbackState(
				backendType, cameraType,
				captureFps,
				new FrameConsumer(this, 1)
		);
	}

	@Override
	public final void onPreviewReady() {
		// Only the detector stops here. The writer and the other threads keep running.
		stop2();
	}

	@Override
	public final synchronized void stopWorker(boolean keepBuffer) {
		// running is read before the base call, so a worker that was running still gets released.
		// keepBuffer forces release and then runs task kind 3.
		boolean shouldRelease = running;
		super.stopWorker(keepBuffer);
		if (shouldRelease || keepBuffer) {
			release();
		}
		if (keepBuffer) {
			SafeRunner.runQuietly(new PipelineTask(this, 3)::execute);
		}
	}

	public static final class GopWriter {
		public final EventQueue gopQueue = new EventQueue(300);
		public final ByteBufferPool bufferPool = new ByteBufferPool();
		/**
		 * Fires from the handler at midnight, and acts only while the writer is still active.
		 */
		public final Runnable timeoutTask = () -> {
			if (this.active) SafeRunner.runQuietly(new MultiTaskRunner(this, 1));
		};
		public final SentryRecorder owner;
		public TaskLoopThread writeThread;
		public MuxerFactory.MediaSink segmentWriter;
		public volatile boolean active = false;
		public boolean started = false;
		public MediaCodec.BufferInfo pendingInfo;
		public ByteBuffer pendingBuffer;

		public GopWriter(SentryRecorder owner) {
			this.owner = owner;
		}

		public final void writeSample(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer data) {
			// Failures free space and mark the path unavailable, but unlike writeFrame they set no
			// retry flags.
			try {
				segmentWriter.writeSample(trackIndex, info, data);
			} catch (Throwable throwable) {
				if (AppUtils.isNoSpaceError(throwable)) {
					owner.storage.ensureFreeSpace(owner.maxBytes * 2);
				}
				AppUtils.logError(throwable);
				RecordStorageManager.INSTANCE.markUnavailable(owner.videoPath);
			}
		}
	}

	public interface RecordListener {
	}

	/** Tells the recorder when its writer opens (kind 4) and finishes (kind 5) an MP4 segment. */
	public static final class MuxerHolder implements MuxerFactory.Listener {
		public final SentryRecorder recorder;

		public MuxerHolder(SentryRecorder recorder) {
			this.recorder = recorder;
		}

		/**
		 * The begin time stored here makes finishSegment look up peak data for the segment that is
		 * ending.
		 */
		public void onMp4Realm(long beginMs) {
			recorder.lastWriteMs = beginMs;
			onSegment(4, beginMs, null);
		}

		@Override
		public void onSegment(int kind, long timeMs, String path) {
			if (recorder.listener != null) {
				((AlarmSender) recorder.listener).dispatchAlarm(kind, timeMs, path);
			}
		}
	}

	public interface StatusListener {
	}
}
