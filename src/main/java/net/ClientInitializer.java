package net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import java.util.function.Function;

import session.BinaryReader;

public final class ClientInitializer extends ChannelInitializer {
    public final NettyClient client;

    @Override
    public final void initChannel(Channel ch) {
        ChannelPipeline pipeline = ((SocketChannel) ch).pipeline();
        NettyClient nettyClient = client;
        Function<BinaryReader, ChannelHandler> factory = nettyClient.handlerFactory;
        BinaryReader callback = nettyClient.dataListener;
        // Pipeline order: the encoder for outbound byte arrays, then the frame decoder or a custom
        // handler, then the connection handler and the exception handler last.
        pipeline
                .addLast(new ByteArrayEncoder())
                .addLast(factory == null ? new NettyClient.FrameDecoder(callback) : factory.apply(callback))
                .addLast(new ConnectionHandler(nettyClient.statusListener, new ClientCloseHandler(this, callback), nettyClient.token), new NettyClient.ExceptionHandler(callback));
    }

    public ClientInitializer(NettyClient client0) {
        this.client = client0;
    }
}
