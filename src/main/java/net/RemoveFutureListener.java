package net;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public final class RemoveFutureListener implements ChannelFutureListener {
    public final NettyClient client;

    @Override
    public final void operationComplete(ChannelFuture future) {
        // Run when a tracked write finishes, so the queue keeps only writes still in progress.
        client.pendingWrites.remove(future);
    }

    public RemoveFutureListener(NettyClient client) {
        this.client = client;
    }
}
