package signal;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.elreto.diplus.logic.AgentSignalBatch;

/**
 * The host's cache of the latest signal values, filled from the agent's signal batches: per batch
 * id a slot with its sequence state, per signal id the latest value and the batch it came from.
 * Callers lock on the index itself.
 */
public final class SignalIndex {
    public final Table entries = new Table();
    public final Table valuesBySignal = new Table();
    public final Binding indexBySignal = new Binding();

    /** The value of a signal id, absent when none is known. */
    public final synchronized Optional lookup(int id) {
        Object value = valuesBySignal.get(id);
        return value instanceof Optional ? (Optional) value : Optional.EMPTY;
    }

    /** Drops the values that came from this batch id, so they are not taken for current ones. */
    public final synchronized void unbind(int batchId) {
        for (int i = indexBySignal.size() - 1; i >= 0; i--) {
            if (indexBySignal.valueAt(i) == batchId) {
                valuesBySignal.remove(indexBySignal.keyAt(i));
                indexBySignal.removeAt(i);
            }
        }
    }

    /** Forgets a batch id: its values and its sequence state. */
    public final synchronized void clear(int batchId) {
        unbind(batchId);
        entries.remove(batchId);
    }

    /**
     * The value at pos of a batch. Type codes: 1 int and 4 boolean (from the int array), 2 long
     * and 3 double bits (from the long array), 5 string; 0 means no value.
     */
    public static Optional extract(AgentSignalBatch batch, int pos) {
        byte type = batch.payload == null || pos >= batch.payload.length ? 0 : batch.payload[pos];
        switch (type) {
            case 1:
                return Optional.of(batch.sizes[pos]);
            case 2:
                return Optional.of(batch.timestamps[pos]);
            case 3:
                return Optional.of(Double.longBitsToDouble(batch.timestamps[pos]));
            case 4:
                return Optional.of(batch.sizes[pos] != 0);
            case 5:
                return batch.names == null || batch.names[pos] == null
                        ? Optional.EMPTY : Optional.of(batch.names[pos]);
            default:
                return Optional.EMPTY;
        }
    }

    /** Sequence state of one batch id. */
    public static final class Slot {
        public long startSeq;
        public long lastSeq = -1;
        public boolean visible = true;
        public boolean active;
    }

    /** An int-keyed table; b reads and e writes, as the batch handler calls them. */
    public static final class Table extends SparseArray<Object> {
        public final Object b(int key) {
            return get(key);
        }

        public final void e(int key, Object value) {
            put(key, value);
        }
    }

    /** Which batch id each signal id's value came from. */
    public static final class Binding extends SparseIntArray {
        public final void record(int signalId, int batchId) {
            put(signalId, batchId);
        }
    }
}
