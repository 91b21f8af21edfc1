/*
 * Holds the service, a SharedStream dispatching through this hub, and the listener list and closed
 * flag its dispatcher reads.
 */
package app.audio;

import com.elreto.diplus.service.P2000Service;

import java.util.ArrayList;

import app.events.SharedStream;
import app.util.ByteBufferPool;

public final class ListenerHub {
    public final P2000Service service;
    /**
     * Built before the constructor body runs, so service is still null here.
     */
    public final SharedStream eventSource = new SharedStream(new ListenerDispatcher(this));
    public final ArrayList<SharedStream.PacketListener> listeners = new ArrayList<>();
    public final ByteBufferPool lock = new ByteBufferPool();
    public boolean closed;

    public ListenerHub(P2000Service service) {
        this.service = service;
    }
}
