package net;

import com.elreto.diplus.safe.SafeRunner;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public final class ConnectListener implements ChannelFutureListener {
    public final NettyClient client;
    public final int attempt;

    public ConnectListener(NettyClient client0, int attempt0) {
        this.client = client0;
        this.attempt = attempt0;
    }

    @Override
    public final void operationComplete(ChannelFuture completedFuture) {
        Channel channel = completedFuture.channel();
        NettyClient nettyClient = client;
        // Only the newest attempt, made while still connecting, may install its channel; any other
        // result is closed.
        if (attempt == nettyClient.connectAttempts && nettyClient.state == 1) {
            // Reaching state 2 sends no notice; a channel that closed at once resets to 0 and
            // reports a disconnect.
            if (channel.isOpen()) {
                nettyClient.channel = channel;
                nettyClient.state = 2;
                return;
            }
            nettyClient.statusListener.onStateChanged();
            SafeRunner.runQuietly(() -> channel.close());
            nettyClient.state = 0;
            nettyClient.dataListener.onDisconnected();
            return;
        }
        // a stale attempt or a client no longer connecting
        channel.close();
    }
}
