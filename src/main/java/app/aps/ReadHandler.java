/*
 * Reads one client channel into a single buffer, one read at a time. Each completed read hands the
 * buffer and channel to a j_2 task run through SafeRunner.runQuietly. The buffer is then cleared
 * and the next read is queued with this same handler. End of stream or a failed read closes the
 * channel.
 */
package app.aps;

import androidx.camera.core.processing.j_2;

import com.elreto.diplus.safe.SafeRunner;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

public final class ReadHandler implements CompletionHandler {
    public final CommandServer server;
    public final AsynchronousSocketChannel channel;

    public final ByteBuffer buffer;

    public ReadHandler(CommandServer commandServer, AsynchronousSocketChannel asynchronousSocketChannel, ByteBuffer byteBuffer) {
        this.server = commandServer;
        this.channel = asynchronousSocketChannel;
        this.buffer = byteBuffer;
    }

    @Override
    public final void completed(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        Void attachment = (Void) obj2;
        // A count of -1 means the peer closed its side; no further read is queued, which ends this
        // connection's read chain.
        if (num.intValue() == -1) {
            try {
                this.channel.close();
                return;
            } catch (IOException ignored) {
                return;
            }
        }
        // Runs before clear, so the task receives the buffer with the data just read still in
        // place.
        SafeRunner.runQuietly(new j_2(this, 20, this.buffer, this.channel));
        ((Buffer) this.buffer).clear();
        this.channel.read(this.buffer, null, this);
    }

    @Override
    public final void failed(Throwable th, Object obj) {
        Void attachment = (Void) obj;
        try {
            this.channel.close();
        } catch (IOException ignored) {
        }
    }
}
