/*
 * Holds a handle returned by N3.g and passes each big-data listener callback through N3 with that
 * handle. The resulting int arrays become Packet or Payload objects for two consumers. open
 * registers the listener and close unregisters it; both hold lock and then the instance monitor.
 * The callbacks hold the instance monitor too, so none of them runs its parse step while
 * subscribed or closed is being changed. Once closed, open returns at once, so an instance cannot
 * be reopened.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.hardware.bydauto.bigdata.AbsBYDAutoBigDataListener;

import com.elreto.diplus.service.ServiceConsumer;
import com.elreto.diplus.service.ServiceContext;
import com.elreto.diplus.so.N3;

import java.util.Arrays;
import java.util.function.Consumer;

public final class BigDataSubscription implements AutoCloseable {
    public final Consumer<Packet> packetConsumer;
    public final Consumer<Payload> payloadConsumer;
    /**
     * This handle is never zero, because a zero value makes the constructor throw.
     */
    public final long handle;
    public volatile boolean subscribed;
    public volatile boolean closed;
    /**
     * Outer lock that keeps open and close from overlapping, even though their register and
     * unregister calls run outside the instance monitor.
     */
    public final Object lock = new Object();
    /**
     * Each callback checks subscribed and not-closed under the instance monitor, so events
     * arriving after close are dropped.
     */
    public final AbsBYDAutoBigDataListener listener = new AbsBYDAutoBigDataListener() {
        public final void onDataEventChanged(int sessionId, BYDAutoEventValue value) {
            synchronized (BigDataSubscription.this) {
                if (BigDataSubscription.this.subscribed && !BigDataSubscription.this.closed) {
                    int[] parsed = N3.h(BigDataSubscription.this.handle, value);
                    BigDataSubscription.dispatch(BigDataSubscription.this, parsed);
                }
            }
        }

        public final void onNeedRendRegisterTable(int id) {
            synchronized (BigDataSubscription.this) {
                if (BigDataSubscription.this.subscribed && !BigDataSubscription.this.closed) {
                    N3.j(id, BigDataSubscription.this.handle);
                }
            }
        }

        public final void onWholeFrameDataChanged(byte[] frame) {
            synchronized (BigDataSubscription.this) {
                if (BigDataSubscription.this.subscribed && !BigDataSubscription.this.closed) {
                    int[] parsed = N3.i(BigDataSubscription.this.handle, frame);
                    BigDataSubscription.dispatch(BigDataSubscription.this, parsed);
                }
            }
        }
    };

    public BigDataSubscription(ServiceContext serviceContext, String tag, ServiceConsumer packetConsumer,
            ServiceConsumer payloadConsumer) {
        this.packetConsumer = packetConsumer;
        this.payloadConsumer = payloadConsumer;
        int baseEventId = EventIds.eventCodeA;
        // Version 0 is passed when isCanFD is set, 2 otherwise.
        int version = BYDAutoFeatureIds.isCanFD ? 0 : 2;
        long modalHandle = N3.g(serviceContext, version, tag);
        this.handle = modalHandle;
        // A zero handle means the object is never built; the caller gets IllegalStateException.
        if (modalHandle == 0) {
            throw new IllegalStateException("\u8f66\u8f86\u6e29\u5ea6\u6570\u636e\u80fd\u529b\u4e0d\u53ef\u7528");
        }
    }

    /**
     * The array starts with four header ints: data[0] is the id, data[1] the flags, data[2]
     * selects the consumer, and data[3] is the body length. The body follows. A data[2] of 0 goes
     * to packetConsumer, and any other value to payloadConsumer.
     */
    public static void dispatch(BigDataSubscription sub, int[] data) {
        if (!sub.subscribed || sub.closed)
            return;
        if (data == null || data.length < 4)
            return;
        int len = data[3];
        // A length of zero or less is rejected, as is one that runs past the array. For example,
        // length 10 with data.length 14 copies data[4..13], but length 11 is dropped.
        if (len <= 0 || len + 4 > data.length)
            return;
        int[] slice = Arrays.copyOfRange(data, 4, len + 4);
        if (data[2] == 0 && sub.packetConsumer != null) {
            sub.packetConsumer.accept(new Packet(data[0], slice, data[1]));
        }
        if (data[2] != 0 && sub.payloadConsumer != null) {
            sub.payloadConsumer.accept(new Payload(slice));
        }
    }

    @Override
    public final void close() {
        synchronized (this.lock) {
            synchronized (this) {
                if (this.closed)
                    return;
                this.closed = true;
                this.subscribed = false;
            }
            // This line runs only on the first close; later calls return above.
            N3.a(this.handle, this.listener);
        }
    }

    public final void open() {
        synchronized (this.lock) {
            synchronized (this) {
                // A second open, or an open after close, returns without registering again.
                if (this.subscribed || this.closed)
                    return;
                this.subscribed = true;
            }
            try {
                N3.m(this.handle, this.listener);
            } catch (Throwable th) {
                close();
                throw th;
            }
        }
    }

    /**
     * The id and flags come from header slots 0 and 1; payload is the body copied out of the
     * frame.
     */
    public static final class Packet {
        public final int id;
        public final int[] payload;
        public final int flags;

        public Packet(int id, int[] payload, int flags) {
            this.id = id;
            this.payload = payload;
            this.flags = flags;
        }
    }

    public static final class Payload {
        public final int[] data;

        public Payload(int[] data) {
            this.data = data;
        }
    }
}
