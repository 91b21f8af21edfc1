/*
 * Pairs two DirectBufferHolder values as slots indexed 0 and 1, flagged ready on construction.
 */
package app.util;

import app.storage.DirectBufferHolder;

public final class SlotPair<T> {
    public volatile boolean ready;

    public final Slot<T> first, second;
    public static final class Slot<T> {
        public final T value;
        public final int index;
        public Slot(DirectBufferHolder value, int index) {
            // Unchecked cast: T must be a type that DirectBufferHolder is assignable to, or reads
            // fail with ClassCastException.
            this.value = (T) value;
            this.index=index;
        }
    }

    public SlotPair(DirectBufferHolder first, DirectBufferHolder second) {
        this.first = new Slot<>(first, 0);
        this.second = new Slot<>(second, 1);
        this.ready=true;
    }
}
