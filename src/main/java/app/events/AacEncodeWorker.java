package app.events;

import android.media.MediaCodec;

import com.elreto.diplus.safe.SafeRunner;

import java.nio.ByteBuffer;

import app.util.AppUtils;
import app.util.TaskLoopThread;

/**
 * One pass of the AAC encode loop: it feeds one PCM chunk to the codec, then drains every output
 * buffer that is ready without waiting.
 */
public final class AacEncodeWorker implements TaskLoopThread.ThrowingTask {
    public final AacEncoder encoder;

    public AacEncodeWorker(AacEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public boolean run() {
        AacEncoder target = encoder;
        // The work runs in a fresh worker under SafeRunner so that an exception from one pass is
        // swallowed and the loop goes on while the encoder is running.
        SafeRunner.runQuietly(new AacEncodeWorker(target)::execute);
        return target.running;
    }

    public void execute() throws InterruptedException {
        //
        // 填充原始数据到编码器
        //
        int inputBufferId = encoder.codec.dequeueInputBuffer(-1);
        if (inputBufferId >= 0) {
            ByteBuffer inputBuffer = encoder.codec.getInputBuffer(inputBufferId);
            inputBuffer.clear();
            SharedStream.Chunk data = encoder.source.read(inputBuffer, encoder.maxInputSize);

            // A jump of more than 2 s (2,000,000 µs) between chunks is only logged; lastTimestamp
            // 0 means there is no earlier chunk yet.
            if (data.timestampUs-encoder.lastTimestamp>2000000 && encoder.lastTimestamp!=0) {
                AppUtils.logMessage("loss pcm2: ts:" + data.timestampUs + " pre:" + encoder.lastTimestamp + " d:" + (data.timestampUs - encoder.lastTimestamp) + " len:" + data.length);
            }
            encoder.lastTimestamp = data.timestampUs;
            encoder.codec.queueInputBuffer(inputBufferId, 0, data.length, data.timestampUs, 0);
        }

        //
        // 获取编码后的数据
        //
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // A timeout of 0 polls, and any negative status (no buffer yet, or a format or buffer
        // change) ends the drain for this pass.
        int encoderStatus = encoder.codec.dequeueOutputBuffer(bufferInfo, 0);
        while (encoderStatus >= 0) {
            try {
                try {
                    ByteBuffer outputBuffer = this.encoder.codec.getOutputBuffer(encoderStatus);
                    this.encoder.host.writeEncodedBuffer(1, bufferInfo, outputBuffer);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // The buffer is released even when the sink throws, or the codec would run out of
                // output slots.
                this.encoder.codec.releaseOutputBuffer(encoderStatus, false);
                // Setting the status to -1 stops the outer catch from releasing the same buffer
                // twice if the next dequeue throws.
                encoderStatus = -1;

                // 获取下一个输出缓冲
                bufferInfo = new MediaCodec.BufferInfo();
                encoderStatus = this.encoder.codec.dequeueOutputBuffer(bufferInfo, 0);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (encoderStatus >= 0) {
                    this.encoder.codec.releaseOutputBuffer(encoderStatus, false);
                }
                break;
            }
        }
    }


}
