package app.events;

import android.media.MediaCodec;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.so.audio.G711A;

import java.nio.ByteBuffer;

import app.util.AppUtils;
import app.util.TaskLoopThread;

/**
 * Reads one PCM chunk, compresses it to G.711 A-law and hands the result to the sink.
 */
public final class G711aEncodeWorker implements TaskLoopThread.ThrowingTask {
    public final G711aEncoder encoder;

    public G711aEncodeWorker(G711aEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public boolean run() {
        G711aEncoder target = encoder;
        SafeRunner.runQuietly(new G711aEncodeWorker(target)::execute);
        return target.running;
    }

    public void execute() throws InterruptedException {
        encoder.inputBuffer.clear();
        // Blocks in the source until PCM is available, which paces the loop.
        SharedStream.Chunk data = encoder.source.read(encoder.inputBuffer, encoder.chunkSize);

        if (data.timestampUs - encoder.lastTimestamp > 2000000 && encoder.lastTimestamp != 0) {
            AppUtils.logMessage("loss pcm2: ts:" + data.timestampUs + " pre:" + encoder.lastTimestamp + " d:" + (data.timestampUs - encoder.lastTimestamp) + " len:" + data.length);
        }
        encoder.lastTimestamp = data.timestampUs;
        // An empty or failed read (length 0 or less) sends nothing but still updates
        // lastTimestamp.
        if (data.length > 0) {
            try {
                encoder.outputBuffer.clear();
                G711A.encode(encoder.inputBuffer, 0, data.length, encoder.outputBuffer);

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.presentationTimeUs = data.timestampUs;
                // 16-bit samples become 8-bit codes, so 320 input bytes give 160 output bytes.
                bufferInfo.size = data.length / 2;// 压缩后
                ByteBuffer outputBuffer = encoder.outputBuffer;
                encoder.host.writeEncodedBuffer(1, bufferInfo, outputBuffer);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


}
