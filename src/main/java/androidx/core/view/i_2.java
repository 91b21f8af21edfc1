package androidx.core.view;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * App code (not part of androidx): one-line calls to APIs of API level 26 and later, kept apart
 * so their callers stay loadable on older platforms.
 */
public final class i_2 {
    private i_2() {
    }

    /** Gives up the audio focus taken with request. */
    public static int n(AudioManager manager, AudioFocusRequest request) {
        return manager.abandonAudioFocusRequest(request);
    }

    /** Sends buffer (from its position to its limit) on the channel. */
    public static void s(ByteBuffer buffer, AsynchronousSocketChannel channel) {
        channel.write(buffer);
    }

    /** Accepts the next connection on the server channel, reported to handler. */
    public static void t(AsynchronousServerSocketChannel channel, CompletionHandler handler) {
        channel.accept(null, handler);
    }

    /** Binds the server channel to address. */
    public static void u(AsynchronousServerSocketChannel channel, SocketAddress address) throws IOException {
        channel.bind(address);
    }

    /** Accepts the next connection again, from inside the handler of the previous one. */
    public static void v(AsynchronousServerSocketChannel channel, CompletionHandler handler) {
        channel.accept(null, handler);
    }

    /** Reads into buffer from the channel, reported to handler. */
    public static void w(AsynchronousSocketChannel channel, ByteBuffer buffer, CompletionHandler handler) {
        channel.read(buffer, null, handler);
    }

    /** Deletes the file at path. */
    public static void x(Path path) throws IOException {
        Files.delete(path);
    }
}
