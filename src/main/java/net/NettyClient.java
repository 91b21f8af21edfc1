package net;

import android.text.format.Time;
import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;

import app.storage.ActionTask;
import app.util.DeviceFeatures;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import connection.ConnectionCallback;
import session.BinaryReader;

public final class NettyClient {
    public final ConnectionCallback statusListener;
    public final String host;
    public final int port;
    public final BinaryReader dataListener;
    public final String token;
    public Function<BinaryReader, ChannelHandler> handlerFactory;
    public final ConcurrentLinkedQueue<ChannelFuture> pendingWrites = new ConcurrentLinkedQueue<>();
    public NioEventLoopGroup eventLoopGroup;
    public Channel channel;
    public boolean initialized;
    public boolean trackWrites;
    public int state;
    public int connectAttempts;
    public final Time lastAttempt;
    public final Time now;
    public int retryIntervalMs;

    public final boolean connect() {
        // State 0 is idle, 1 connecting and 2 connected; connecting starts only when idle.
        if (state == 0 && state <= 0) {
            now.setToNow();
            // Attempts are spaced at least retryIntervalMs apart, 10 seconds by default; calls
            // made sooner only report the current state.
            if (DeviceFeatures.millisBetween(now, lastAttempt) >= retryIntervalMs) {
                int attempt = ++connectAttempts;
                String host = this.host;
                int port = this.port;
                ConnectionCallback statusListener = this.statusListener;
                statusListener.onStateChanged();
                lastAttempt.setToNow();
                state = 1;
                try {
                    SafeRunner.runQuietly(() -> {
                        // This runs once per client: from the first connect on, writes are tracked
                        // and old pending ones cancelled.
                        if (trackWrites) {
                            return;
                        }
                        trackWrites = true;
                        // Runs on the previous event loop group, which must already exist for the
                        // call to succeed.
                        eventLoopGroup.execute(() -> {
                            for (ChannelFuture pendingWrite : pendingWrites) {
                                try {
                                    pendingWrite.cancel(true);
                                } catch (Throwable ignored) {
                                }
                            }

                            for (ChannelFuture pendingWrite2x : pendingWrites) {
                                try {
                                    pendingWrite2x.await();
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    });
                    // Each attempt creates a new event loop group; the previous attempt's is shut down.
                    SafeRunner.runQuietly(new ActionTask(this, 7));
                    this.eventLoopGroup = new NioEventLoopGroup();
                    // The reader is reset and the listener that installs the channel is built before the
                    // attempt, so a fast link's first sends find the channel and are not cleared.
                    dataListener.onConnecting();
                    ConnectListener installer = new ConnectListener(this, attempt);
                    ChannelFuture future = (new Bootstrap()
                            .channel(NioSocketChannel.class)
                            .group(this.eventLoopGroup)
                            .handler(new ClientInitializer(this)))
                            .connect(new InetSocketAddress(host, port));
                    future.addListener(installer);
                } catch (Throwable err) {
                    err.getMessage();
                    statusListener.onStateChanged();
                    err.printStackTrace();
                    state = 0;
                }
            }
        }

        // True only when connected; a new attempt always returns false at first.
        return state == 2;
    }

    public final void send(byte[] bytes) {
        if (channel != null) {
            ChannelFuture future = channel.writeAndFlush(bytes);
            // Writes are tracked only once connect has turned tracking on.
            if (trackWrites) {
                pendingWrites.add(future);
                future.addListener(new RemoveFutureListener(this));
            }
        }
    }

    /** Ends the link: the channel is closed (ActionTask kind 6), then the event loop group is shut down (kind 7). */
    public final void close() {
        if (channel != null) {
            SafeRunner.runQuietly(new ActionTask(channel, 6));
        }
        SafeRunner.runQuietly(new ActionTask(this, 7));
    }

    public NettyClient(ConnectionCallback statusListener0, String host, int port, String token, BinaryReader dataListener) {
        trackWrites = false;
        state = 0;
        connectAttempts = 0;
        lastAttempt = DeviceFeatures.newTime();
        now = DeviceFeatures.newTime();
        retryIntervalMs = 10000;
        this.statusListener = statusListener0;
        this.host = host;
        this.port = port;
        this.dataListener = dataListener;
        this.token = token;
        initialized = false;
    }

    public static final class ExceptionHandler extends ChannelInboundHandlerAdapter {
        public final BinaryReader callback;

        @Override
        public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e("diplus", "Netty", cause);
            // The channel is closed before the callback is told about the error.
            ctx.close();
            callback.onError(cause);
        }

        public ExceptionHandler(BinaryReader callback0) {
            this.callback = callback0;
        }
    }

    public static final class FrameDecoder extends ByteToMessageDecoder {
        public final BinaryReader callback;

        @Override
        public final void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            // Copies every readable byte into a heap buffer, so array() is valid; each read is
            // handed on whole, with no framing.
            ByteBuf buf = Unpooled.buffer(in.readableBytes());
            buf.writeBytes(in);
            callback.onData(buf.array());
        }

        public FrameDecoder(BinaryReader callback0) {
            this.callback = callback0;
        }
    }
}
