package app.screen;

import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.DisplayInfo;
import android.view.Surface;
import android.view.SurfaceControl;

import com.android.server.display.DisplayControl;

import app.storage.FreeSpaceKeeper;
import app.storage.Mp4Muxer;

import app.camera.encoder.MultiTaskRunner;
import app.calverel.ServiceActionRunner;
import app.dispatch2.DispatchTask;
import app.dvr.config.DvrSettings;
import app.events.AacEncoder;
import app.util.AppUtils;

import com.elreto.diplus.service.P2000Service;
import com.elreto.media.DipStreamType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ScreenRecorder implements AutoCloseable {

    public final Object lock = new Object();
    public final P2000Service service;
    public volatile boolean recording;
    public volatile boolean noAudio;
    public long retryDeadline;
    public boolean splitPending;

    public MediaCodec encoder;
    public Surface inputSurface;
    public AacEncoder audioRecorder;
    public FreeSpaceKeeper quota;
    public Thread worker;
    public VirtualScreen display;

    public Mp4Muxer segment;
    public MediaFormat format;
    public MediaFormat outputFormat;
    public String dir;
    public long maxBytes;
    public long timeOffset;

    public ScreenRecorder(P2000Service service) {
        this.service = service;
    }

    public final synchronized boolean start() {
        if (recording) {
            return true;
        }
        if (this.encoder != null) {
            releaseAll();
        }
        try {
            DisplayInfo displayInfo = DisplayManagerGlobal.getInstance().getDisplayInfo(0);
            if (displayInfo == null || displayInfo.logicalWidth <= 0 || displayInfo.logicalHeight <= 0) {
                return false;
            }
            // the encoder needs even dimensions
            int width = displayInfo.logicalWidth & -2;
            int height = displayInfo.logicalHeight & -2;
            DvrSettings dvrSettings = this.service.getDvrSettings();
            File rootDir = this.service.getStorage().getRootDir();
            File mediaDir = new File(rootDir, "/AlarmVideo/");
            dir = mediaDir.getPath() + File.separator;

            if (!mediaDir.exists() && !mediaDir.mkdirs()) {
                return false;
            }
            maxBytes = Math.max(2097152L, (long) (dvrSettings.sentryFileMb * 1024.0 * 1024.0));
            quota = new FreeSpaceKeeper(this.dir, (long) (dvrSettings.getKeepGb(this.dir) * 1024.0 * 1024.0 * 1024.0), this.service.getBackgroundHandler());
            timeOffset = System.currentTimeMillis() - System.nanoTime() / 1000000L;
            configureEncoder(dvrSettings, width, height);
            display = VirtualScreen.create(displayInfo.displayId, displayInfo.layerStack, width, height, inputSurface);
            encoder.start();
            recording = true;
            startAudio();
            Thread videoThread = new Thread(new DispatchTask(this, 8), "shell-screen-video");
            worker = videoThread;
            videoThread.start();
            service.setScreenRecording(true);
            return true;
        } catch (Throwable th) {
            AppUtils.logMessage("P2000 录屏启动失败:" + th);
            releaseAll();
            service.setScreenRecording(false);
            return false;
        }
    }

    public final void configureEncoder(DvrSettings dvrSettings, int width, int height) throws IOException {
        encoder = MediaCodec.createEncoderByType("video/avc");
        MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        int min = Math.min(2048000, DvrSettings.scaleSize(width, height, dvrSettings.cBitrate));
        createVideoFormat.setInteger("color-format", 2130708361);
        createVideoFormat.setInteger("bitrate", min);
        createVideoFormat.setInteger("frame-rate", dvrSettings.getFrameRate(1));
        createVideoFormat.setInteger("i-frame-interval", 5);
        createVideoFormat.setLong("repeat-previous-frame-after", 50000L);
        encoder.configure(createVideoFormat, null, null, 1);
        inputSurface = encoder.createInputSurface();
    }

    public final void writeFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        synchronized (lock) {
            // segments only start or split on a key frame
            if ((bufferInfo.flags & 1) != 0) {
                if (!resolveOutputFormat()) {
                    try {
                        Bundle params = new Bundle();
                        params.putInt("request-sync", 0);
                        this.encoder.setParameters(params);
                        return;
                    } catch (Throwable unused) {
                        return;
                    }
                }
                if (this.splitPending) {
                    finishSegment();
                    startSegment();
                    this.splitPending = false;
                }
            }
            Mp4Muxer muxer = segment;
            if (muxer == null) {
                return;
            }
            try {
                muxer.writeSample(0, bufferInfo, buffer);
            } catch (Throwable th) {
                if (AppUtils.isNoSpaceError(th))
                    quota.ensureFreeSpace(maxBytes);
                AppUtils.logError(th);
            }
            if (this.segment.bytesWritten >= maxBytes) {
                // request a key frame so the next segment can begin
                this.splitPending = true;
                try {
                    Bundle params = new Bundle();
                    params.putInt("request-sync", 0);
                    this.encoder.setParameters(params);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public final boolean resolveOutputFormat() {
        if (segment != null && segment.muxerStarted) {
            return true;
        }
        if (format == null) {
            return false;
        }
        MediaFormat mediaFormat = null;
        if (audioRecorder != null) {
            try {
                mediaFormat = audioRecorder.codec.getOutputFormat();
                if (mediaFormat != null && !mediaFormat.containsKey("csd-0"))
                    mediaFormat = null;
            } catch (Throwable ignored) {
                mediaFormat = null;
            }
            if (mediaFormat == null) {
                // wait for the audio format until the deadline, then record without sound
                if (SystemClock.elapsedRealtime() < retryDeadline) {
                    return false;
                }
                AacEncoder audioRecorder2 = audioRecorder;
                audioRecorder = null;
                noAudio = true;
                service.workerThread.handler.post(new StopTask(audioRecorder2, 1));
            }
        }
        outputFormat = mediaFormat;
        startSegment();
        return true;
    }

    public final void startSegment() {
        quota.scheduleCheck();
        segment = new Mp4Muxer(dir, DipStreamType.S);
        segment.timeOffset = timeOffset;
        if (outputFormat == null) {
            segment.trackFormats = new MediaFormat[]{format};
        } else {
            segment.trackFormats = new MediaFormat[]{format, outputFormat};
        }
    }

    public final void finishSegment() {
        if (segment != null) {
            String subDir = segment.fileSuffix;
            try {
                segment.muxerStarted = false;
                MediaMuxer muxerToRelease = segment.muxer;
                if (muxerToRelease != null) {
                    segment.muxer = null;
                    long startMs = segment.firstPtsUs / 1000L + segment.timeOffset;
                    long endMs = segment.lastPtsUs / 1000L + segment.timeOffset;
                    StringBuilder finalPathBuilder = new StringBuilder();
                    finalPathBuilder.append(segment.basePath);
                    finalPathBuilder.append(subDir.length() > 0 ? subDir.concat("/") : "");
                    finalPathBuilder.append(AppUtils.dayFormat.format(startMs));
                    finalPathBuilder.append('/');
                    finalPathBuilder.append(startMs);
                    finalPathBuilder.append('_');
                    finalPathBuilder.append(endMs);
                    finalPathBuilder.append(".mp4");
                    String finalPath = finalPathBuilder.toString();
                    segment.firstPtsUs = Long.MIN_VALUE;
                    segment.lastPtsUs = 0L;
                    muxerToRelease.stop();
                    muxerToRelease.release();
                    File tempFile = new File(segment.outputPath);
                    File destFile = new File(finalPath);
                    File destDir = destFile.getParentFile();
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    tempFile.renameTo(destFile);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            segment = null;
        }
    }

    public final void startAudio() {
        noAudio = service.getAudioSource() == null;
        if (noAudio)
            return;
        try {
            AacEncoder recorder = new AacEncoder(new MultiTaskRunner(this, 22), new ServiceActionRunner(this.service, 1));
            audioRecorder = recorder;
            retryDeadline = SystemClock.elapsedRealtime() + 2000L;
            audioRecorder.start();
        } catch (Throwable th) {
            audioRecorder = null;
            noAudio = true;
            AppUtils.logMessage("P2000 录屏音频不可用，继续无声录制:" + th);
        }
    }

    public final synchronized void releaseAll() {
        recording = false;
        worker = null;
        if (display != null) {
            display.close();
            display = null;
        }
        MediaCodec encoderToRelease = this.encoder;
        if (encoderToRelease != null) {
            try {
                encoderToRelease.stop();
            } catch (Throwable ignored) {
            }
            try {
                encoderToRelease.release();
            } catch (Throwable ignored) {
            }
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        synchronized (lock) {
            finishSegment();
        }
        format = null;
        outputFormat = null;
        splitPending = false;
    }

    public static final class VirtualScreen implements AutoCloseable {

        public IBinder displayToken;
        public VirtualDisplay virtualDisplay;

        public static VirtualScreen create(int displayId, int layerStack, int width, int height, Surface surface) {
            VirtualScreen virtualScreen = new VirtualScreen();
            // try the hidden static DisplayManager API first, fall back to SurfaceControl
            try {
                virtualScreen.virtualDisplay = (VirtualDisplay) DisplayManager.class.getMethod("createVirtualDisplay", String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Surface.class).invoke(null, "diplus-screen-record", Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(displayId), surface);
                if (virtualScreen.virtualDisplay != null)
                    return virtualScreen;
            } catch (Throwable ignored) {}
            virtualScreen.displayToken = DisplayControl.createVirtualDisplay("diplus-screen-record", Build.VERSION.SDK_INT < 30);
            Rect rect = new Rect(0, 0, width, height);
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            try {
                transaction.setDisplaySurface(virtualScreen.displayToken, surface);
                transaction.setDisplayProjection(virtualScreen.displayToken, 0, rect, rect);
                transaction.setDisplayLayerStack(virtualScreen.displayToken, layerStack);
                return virtualScreen;
            } finally {
                transaction.apply();
            }
        }

        @Override
        public final void close() {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            IBinder binder = this.displayToken;
            if (binder != null) {
                try {
                    DisplayControl.destroyVirtualDisplay(binder);
                } catch (Throwable ignored) {
                }
                this.displayToken = null;
            }
        }
    }

    public final void stop() {
        synchronized (this) {
            if (!recording && encoder == null) {
                return;
            }
            recording = false;
            AacEncoder recorderToStop = null;
            synchronized (lock) {
                AacEncoder recorderToStop2 = audioRecorder;
                audioRecorder = null;
                recorderToStop = recorderToStop2;
                outputFormat = null;
            }
            if (recorderToStop != null) {
                try {
                    recorderToStop.stop();
                } catch (Throwable ignored) {}
            }
            if (encoder != null) {
                try {
                    encoder.signalEndOfInputStream();
                } catch (Throwable ignored) {}
            }
            if (worker != null && worker != Thread.currentThread()) {
                try {
                    worker.join(3000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            releaseAll();
            service.setScreenRecording(false);
        }
    }

    @Override
    public final void close() {
        stop();
    }

}
