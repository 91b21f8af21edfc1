/*
 * Owns an AAC encoding session built from a PCM source, a MediaCodec and a TaskLoopThread. start()
 * first tears down any earlier session and creates a source from the factory. It configures an
 * AAC-LC encoder at 8000 Hz mono and 96 kbps, using the source's buffer size as the maximum input.
 * It then starts the codec, then the source, and finally a thread running AacEncodeWorker, which
 * reads this object's public codec, source, maxInputSize, lastTimestamp, running and host fields.
 * stop() clears running so the worker's loop ends, shuts the thread down, then releases the source
 * and codec while ignoring any errors.
 */
package app.events;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

import app.stream.EncodedSink;
import app.util.TaskLoopThread;

public final class AacEncoder {
    public final EncodedSink host;
    public MediaCodec codec;
    public AudioSource.Source source;
    public TaskLoopThread thread;
    public int maxInputSize;
    public long lastTimestamp;
    public boolean running;
    public final AudioSource.SourceFactory sourceFactory;

    public AacEncoder(EncodedSink host) {
        // Uses the global AudioSource.factory as it stands at construction time; later changes to
        // that static do not affect this encoder.
        this(host,AudioSource.factory);
    }

    public AacEncoder(EncodedSink host, AudioSource.SourceFactory sourceFactory) {
        this.host = host;
        this.sourceFactory=sourceFactory;
    }

    public void start() {
        // Calling stop() first makes start() safe to call again, because it releases the previous
        // codec, source and thread before creating new ones.
        stop();

        try {
            // 创建数据源
            this.source = this.sourceFactory.createSource();
            this.maxInputSize = this.source.getBufferSize();

            // 创建编码器
            boolean codecCreated = false;
            try {
                // "audio/mp4a-latm" is the same MIME type as MediaFormat.MIMETYPE_AUDIO_AAC used
                // in the format below.
                this.codec = MediaCodec.createEncoderByType("audio/mp4a-latm");

                MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
                audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
                this.codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codecCreated = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only an IOException reaches this check. Any other exception from create or configure
            // goes straight to the outer cleanup.
            if (!codecCreated) {
                throw new IllegalStateException("AAC 编码器初始化失败");
            }

            this.codec.start();
            // 编码器启动后就开始采集
            this.source.start();
            // running must be true before the thread starts, because the worker's first run()
            // returns this flag and false would end the loop after one step.
            this.running = true;
            // 创建编码线程
            this.thread = new TaskLoopThread("aac", null, new AacEncodeWorker(this));
            this.thread.start();
        } catch (Throwable throwable) {
            // On any failure, whatever was created is released and the original throwable is
            // rethrown to the caller.
            this.thread = null;
            if (this.source != null) {
                try {
                    this.source.release();
                } catch (Throwable ignored2) {
                }
                this.source = null;
            }


            if (this.codec != null) {
                try {
                    this.codec.stop();
                } catch (Throwable ignored2) {
                }
                try {
                    this.codec.release();
                } catch (Throwable ignored) {
                }
                this.codec = null;
            }
            throw throwable;
        }
    }

    public void stop() {
        // Only a running encoder has a live loop to shut down; the thread reference is cleared
        // either way.
        if (this.running) {
            this.running = false;
            if (this.thread != null) {
                this.thread.shutdown();
            }
        }
        this.thread = null;

        if (this.source != null) {
            try {
                this.source.release();
            } catch (Throwable throwable) {
            }
            this.source = null;
        }

        // codec.stop() can throw, for example on a codec that was configured but never started;
        // that error is ignored so that release() still runs.
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (Throwable ignored2) {
            }
            try {
                this.codec.release();
            } catch (Throwable ignored) {
            }
            this.codec = null;
        }
    }

}
