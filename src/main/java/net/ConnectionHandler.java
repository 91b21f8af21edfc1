package net;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Objects;

import connection.ConnectionCallback;
import session.BinaryReader;

public final class ConnectionHandler extends SimpleChannelInboundHandler<Object> {
    public final ConnectionCallback host;
    public final BinaryReader listener;

    @Override
    public final void channelRead0(ChannelHandlerContext ctx, Object msg) {
    }

    @Override
    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Objects.toString(ctx.channel().remoteAddress());
        Objects.toString(ctx.channel().localAddress());
        // The status listener is told first, and the data listener after it.
        host.onStateChanged();
        listener.onConnected();
    }

    @Override
    public final void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Objects.toString(ctx.channel().remoteAddress());
        Objects.toString(ctx.channel().localAddress());
        host.onStateChanged();
        listener.onDisconnected();
    }

    /**
     * name is accepted but not stored.
     */
    public ConnectionHandler(ConnectionCallback host, ClientCloseHandler listener, String name) {
        this.host = host;
        this.listener = listener;
    }
}
