/*
 * Captures one chunk's event type, channel, offset and flags, and on each accept runs a new
 * ReadTask for the given listener through SafeRunner.
 */
package app.audio;

import com.elreto.diplus.safe.SafeRunner;

import app.events.SharedStream;

import java.nio.channels.FileChannel;
import java.util.function.Consumer;

public final class ChannelConsumer implements Consumer {
    public final FileChannel channel;
    public final int eventType;
    public final int eventFlags;
    public final long eventOffset;

    public ChannelConsumer(int eventType, FileChannel channel, long eventOffset, int eventFlags) {
        this.channel = channel;
        this.eventType = eventType;
        this.eventFlags = eventFlags;
        this.eventOffset = eventOffset;
    }

    @Override
    public final void accept(Object target) {
        // Any target that is not a PacketListener throws ClassCastException here, before a task is
        // built.
        SharedStream.PacketListener listener = (SharedStream.PacketListener) target;
        SafeRunner.runQuietly(new ReadTask(listener, channel, eventType, eventFlags, eventOffset, 1));
    }
}
