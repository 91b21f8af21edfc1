package app.util;

import app.storage.DirectBufferHolder;

/**
 * Two frame slots of size bytes between a producer and a consumer. The producer gets a free slot
 * with obtainFrame (null when the consumer still reads one slot and the other waits to be taken:
 * the frame is dropped), fills it and publishes it with release; take hands the consumer the
 * newest published slot.
 */
public final class FrameExchange extends BufferExchange {
    public final DirectBufferHolder[] slots;
    public final int fps;
    /** Slot the producer fills now, or -1. */
    public int writeSlot = -1;
    /** Slot the consumer holds since its last take, or -1. */
    public int readSlot = -1;

    public FrameExchange(int size, int fps) {
        this.fps = fps;
        this.slots = new DirectBufferHolder[]{new DirectBufferHolder(size), new DirectBufferHolder(size)};
    }

    public DirectBufferHolder obtainFrame(long timestamp) {
        synchronized (lock) {
            if (!running) return null;
            for (int i = 0; i < slots.length; i++) {
                if (i != readSlot && i != pendingSlot) {
                    writeSlot = i;
                    DirectBufferHolder slot = slots[i];
                    slot.buffer.clear();
                    slot.timestamp = timestamp;
                    return slot;
                }
            }
            return null;
        }
    }

    /** Publishes the slot obtained last. */
    public void release() {
        synchronized (lock) {
            if (writeSlot < 0) return;
            pendingSlot = writeSlot;
            writeSlot = -1;
            lock.notifyAll();
        }
    }

    @Override
    public DirectBufferHolder take() throws InterruptedException {
        long waitMs = Math.max(10L, 2000L / Math.max(1, fps));
        synchronized (lock) {
            readSlot = -1;
            while (running && pendingSlot < 0) {
                lock.wait(waitMs);
            }
            if (!running || pendingSlot < 0) return null;
            readSlot = pendingSlot;
            pendingSlot = -1;
            return slots[readSlot];
        }
    }
}
