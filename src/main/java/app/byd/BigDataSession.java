/*
 * Opens a native big-data handle through N3 and turns the frames it decodes into DataPacket or
 * Payload objects for two consumers. The constructor opens the handle, start registers the
 * anonymous listener, and close unregisters it. Each listener callback decodes the raw vehicle
 * data through N3 with the handle and passes the resulting int array to dispatchFrame. Callbacks,
 * start and close all synchronize on the session, so a frame is dispatched only while running is
 * set and closed is not. Once closed, a session cannot be started again.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.hardware.bydauto.bigdata.AbsBYDAutoBigDataListener;

import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.PacketSink;
import com.elreto.diplus.so.N3;

import java.util.Arrays;
import java.util.function.Consumer;

public final class BigDataSession implements AutoCloseable {
    public final AbsBYDAutoBigDataListener listener = new AbsBYDAutoBigDataListener() {
        @Override
        public void onNeedRendRegisterTable(int option) {
            synchronized (BigDataSession.this) {
                // The register-table request is passed on to N3 only while the session is running,
                // so late callbacks after close do nothing.
                if (running && !closed) N3.j(option, handle);
            }
        }

        @Override
        public void onDataEventChanged(int eventType, BYDAutoEventValue data) {
            synchronized (BigDataSession.this) {
                if (running && !closed) dispatchFrame(BigDataSession.this, N3.h(handle, data));
            }
        }

        @Override
        public void onWholeFrameDataChanged(byte[] raw) {
            synchronized (BigDataSession.this) {
                if (running && !closed) dispatchFrame(BigDataSession.this, N3.i(handle, raw));
            }
        }
    };
    /**
     * Outer monitor that serializes start and close against each other; the inner
     * synchronized(this) blocks guard the running and closed flags that the listener callbacks
     * also read.
     */
    public final Object lock = new Object();
    public final Consumer<DataPacket> frameConsumer;
    public final Consumer<Payload> payloadConsumer;
    public final long handle;
    public volatile boolean running;
    public volatile boolean closed;

    public BigDataSession(ControlContext context, String module, PacketSink frameConsumer, PacketSink payloadConsumer) {
        this.frameConsumer = frameConsumer;
        this.payloadConsumer = payloadConsumer;
        int featureId = EventIds.eventCodeA;
        // The mode argument is 0 when BYDAutoFeatureIds.isCanFD is set and 2 otherwise. A zero
        // handle means the native side could not open the module, so construction fails and no
        // session object exists to close.
        handle = N3.e(context, BYDAutoFeatureIds.isCanFD ? 0 : 2, module);
        if (handle == 0L) throw new IllegalStateException("车辆数据能力不可用");
    }

    /**
     * The raw layout is: index 0 the type, 1 the channel, 2 the route selector, 3 the payload
     * length, then the payload. For example, {7, 1, 0, 2, 10, 20} yields a DataPacket with type 7,
     * channel 1 and data {10, 20}. With a nonzero index 2, the same data goes to payloadConsumer
     * as a Payload. Arrays shorter than 4, a non-positive length, or fewer than length+4 elements
     * are dropped without notice.
     */
    public static void dispatchFrame(BigDataSession session, int[] raw) {
        if (!session.running || session.closed || raw == null || raw.length < 4) return;
        int length = raw[3];
        if (length <= 0 || raw.length < length + 4) return;
        // Elements past length+4 are ignored, and consumers get their own copy rather than the
        // native array.
        int[] data = Arrays.copyOfRange(raw, 4, length + 4);
        if (raw[2] == 0) {
            Consumer<DataPacket> frameConsumer = session.frameConsumer;
            if (frameConsumer != null) frameConsumer.accept(new DataPacket(raw[0], data, raw[1]));
        }
        if (raw[2] != 0) {
            Consumer<Payload> payloadConsumer = session.payloadConsumer;
            if (payloadConsumer != null) payloadConsumer.accept(new Payload(data));
        }
    }

    /**
     * running is set before the listener is registered, so callbacks that arrive during
     * registration are already accepted. If registration throws, the session is closed and the
     * error is rethrown, which leaves it permanently unusable.
     */
    public void start() {
        synchronized (lock) {
            synchronized (this) {
                if (running || closed) return;
                running = true;
            }
            try {
                N3.m(handle, listener);
            } catch (Throwable err) {
                close();
                throw err;
            }
        }
    }

    @Override
    public void close() {
        // The flags flip before the listener is unregistered, so any callback already waiting on
        // the monitor sees closed and drops its data. A second call returns without touching the
        // native handle.
        synchronized (lock) {
            synchronized (this) {
                if (closed) return;
                closed = true;
                running = false;
            }
            N3.a(handle, listener);
        }
    }

    /**
     * Data from frames whose route selector was nonzero; it carries no type or channel.
     */
    public static final class Payload {
        public final int[] data;

        public Payload(int[] data) {
            this.data = data;
        }
    }

    /**
     * Data from frames whose route selector was 0, with type and channel taken from the first two
     * raw elements.
     */
    public static final class DataPacket {
        public final int[] data;
        public final int type;
        public final int channel;

        public DataPacket(int type, int[] data, int channel) {
            this.type = type;
            this.data = data;
            this.channel = channel;
        }
    }
}
