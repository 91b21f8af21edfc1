/*
 * Receives each chunk event for a ListenerHub and, unless the hub is closed or has no listeners,
 * runs one ReadTask over a copy of the hub's listener list.
 */
package app.audio;

import com.elreto.diplus.safe.SafeRunner;

import app.events.SharedStream;

import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class ListenerDispatcher implements SharedStream.PacketListener {
    public final ListenerHub hub;

    public ListenerDispatcher(ListenerHub hub) {
        this.hub = hub;
    }

    @Override
    public final void onChunk(int eventType, FileChannel channel, long offset, int flags) {
        ListenerHub hub = this.hub;
        final ArrayList<SharedStream.PacketListener> snapshot;
        // Copy the listeners under the lock so dispatch happens outside it
        synchronized (hub.listeners) {
            // closed is read inside the same synchronized block as the list, and an early return
            // here builds no task.
            if (hub.closed || hub.listeners.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(hub.listeners);
        }
        SafeRunner.runQuietly(new ReadTask(snapshot, channel, eventType, flags, offset, 0));
    }
}
