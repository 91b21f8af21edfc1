package net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public final class ByteArrayEncoder extends MessageToByteEncoder<byte[]> {
    @Override
    public final void encode(ChannelHandlerContext ctx, byte[] msg, ByteBuf out) {
        // Messages are sent as given, with no length prefix or framing added.
        out.writeBytes(msg);
    }
}
