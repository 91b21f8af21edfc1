package net;

import callback.ForwardingCallback;
import session.BinaryReader;

public final class ClientCloseHandler extends ForwardingCallback {
    public final ClientInitializer initializer;

    @Override
    public final void onConnected() {
        delegate.onConnected();
    }

    @Override
    public final void onDisconnected() {
        NettyClient nettyClient = initializer.client;
        if (nettyClient.channel != null) {
            try {
                // Close failures are ignored because the reference is cleared regardless.
                nettyClient.channel.close();
            } catch (Throwable e) {
                // the channel is dropped either way
            }
            nettyClient.channel = null;
        }
        nettyClient.state = 0;
        delegate.onDisconnected();
    }

    public ClientCloseHandler(ClientInitializer initializer0, BinaryReader callback) {
        super(callback);
        this.initializer = initializer0;
    }
}
