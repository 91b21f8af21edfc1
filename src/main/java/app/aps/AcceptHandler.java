/*
 * Handles each completed accept for the command server. The completion result is the new client
 * socket channel, and it gets a fresh 4-byte buffer and its own ReadHandler. Before that, the
 * handler passes itself and the server's listening channel to i_2.v. Failures are ignored.
 */
package app.aps;

import androidx.core.view.i_2;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

public final class AcceptHandler implements CompletionHandler {
    public final CommandServer server;

    public AcceptHandler(CommandServer commandServer) {
        this.server = commandServer;
    }

    @Override
    public final void completed(Object obj, Object obj2) {
        AsynchronousSocketChannel asynchronousSocketChannel = (AsynchronousSocketChannel) obj;
        Void attachment = (Void) obj2;
        i_2.v(this.server.serverChannel, this);
        CommandServer commandServer = this.server;
        ByteBuffer allocate = ByteBuffer.allocate(4);
        i_2.w(asynchronousSocketChannel, allocate, new ReadHandler(commandServer, asynchronousSocketChannel, allocate));
    }

    @Override
    public final void failed(Throwable th, Object obj) {
        Void attachment = (Void) obj;
    }
}
