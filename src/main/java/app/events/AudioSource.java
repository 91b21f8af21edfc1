/*
 * Defines the PCM capture interface the encoders use. A SourceFactory makes a Source whose
 * getBufferSize sizes the encoder buffers, start begins capture, read fills a ByteBuffer and
 * returns a Chunk of timestamp and byte count, and release ends capture. The default factory
 * builds AudioRecordSource, an 8000 Hz mono 16-bit recorder.
 */
package app.events;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

public final class AudioSource {
    /**
     * Mutable and public, so it can be replaced. AacEncoder reads it at construction and
     * G711aEncoder reads it on every start.
     */
    public static SourceFactory factory = AudioRecordSource::new;

    public interface SourceFactory {
        Source createSource();
    }

    // 数据源接口
    public interface Source {
        int getBufferSize();

        void start();

        SharedStream.Chunk read(ByteBuffer buffer, int maxLength) throws InterruptedException;

        void release();

        default boolean setEchoCancel(boolean playing) {
            // With no echo-cancel support, reports success only when asked to disable it (playing
            // false).
            return playing == false;
        }
    }

    public static final class AudioRecordSource implements Source {
        public final AudioRecord recorder;
        public final int bufferSize;
        public final AecBufferPool bufferPool = new AecBufferPool(0);
        public long timestamp;
        public AudioTimestamp audioTimestamp;

        @SuppressLint("MissingPermission")
        public AudioRecordSource() {
            // The recorder is given twice the platform minimum buffer, and encoders read chunks of
            // this size.
            this.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
            this.recorder = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    this.bufferSize
            );
        }

        @Override
        public int getBufferSize() {
            return this.bufferSize;
        }

        @Override
        public void start() {
            // Fallback timestamp in microseconds from the monotonic clock, used until the recorder
            // reports its own.
            this.timestamp = System.nanoTime() / 1000;
            this.audioTimestamp = new AudioTimestamp();
            this.recorder.startRecording();
        }

        @Override
        public SharedStream.Chunk read(ByteBuffer buffer, int maxLength) {
            int readLength = this.recorder.read(buffer, maxLength);

            // When getTimestamp returns 0 (success), the timestamp is the recorder's nanoTime
            // converted to µs.
            if (this.recorder.getTimestamp(this.audioTimestamp, AudioTimestamp.TIMEBASE_MONOTONIC) == 0) {
                this.timestamp = this.audioTimestamp.nanoTime / 1000;
            } else {
                // Otherwise the timestamp advances by the duration of the bytes read. At 2 bytes
                // per frame and 8000 Hz, that is bytes × 500000 / 8000 µs, so 1280 bytes add
                // 80,000 µs.
                this.timestamp += readLength * 500000L / 8000;
            }


            return new SharedStream.Chunk(this.timestamp, readLength);
        }

        @Override
        public boolean setEchoCancel(boolean playing) {
            if (playing) {
                // The lock on the pool serializes enabling with other enable calls; releaseEffect
                // is itself synchronized.
                synchronized (this.bufferPool) {
                    return this.bufferPool.enableEchoCancel(this.recorder, true);
                }
            } else {
                return this.bufferPool.releaseEffect();
            }
        }

        @Override
        public void release() {
            // The echo effect is restored and released before the recorder whose session it is
            // attached to.
            this.bufferPool.releaseEffect();
            this.recorder.release();
        }
    }

}
