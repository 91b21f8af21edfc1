package signal;

import android.os.SystemClock;

import com.elreto.diplus.logic.AgentSignalBatch;

import java.util.Arrays;
import java.util.function.Consumer;

import looper.HandlerExecutor;
import scheduler.TaskScheduler;

/**
 * Collects the locally sampled signals (1010/1011) that a subscription watches and hands them to
 * the sink in batches: every sample is recorded as the latest value of its id; a watched sample is
 * queued and the queue is drained batchIntervalMs after its first entry, or at once when it is full.
 * While watchActive, each watched sample is sent on its own. Callers hold the buffer's lock.
 */
public final class SignalBuffer {
    public static final int BATCH_ID = 2;

    public final HandlerExecutor scheduler;
    public final Consumer sink;
    public final int capacity = 64;
    public long batchIntervalMs = 200L;
    public final int[] pendingIds = new int[capacity];
    public final int[] pendingValues = new int[capacity];
    public final long[] pendingTimes = new long[capacity];
    public int pendingCount;
    public TaskScheduler.CancellableTask task;
    public int[] watchedIds = new int[0];
    public boolean watchActive;
    public boolean closed;
    /** The next batch is sent complete: the host drops a watch's batches until one starts it anew. */
    public boolean snapshotDue;
    public long batchCounter;
    public final long startNanos = SystemClock.elapsedRealtimeNanos();
    /** The latest value and time per recorded id, ids kept sorted. */
    public int[] recordedIds = new int[0];
    public int[] recordedValues = new int[0];
    public long[] recordedTimes = new long[0];
    public int lastId = -1;

    public SignalBuffer(HandlerExecutor scheduler, Consumer sink) {
        this.scheduler = scheduler;
        this.sink = sink;
    }

    public final synchronized void record(int id, int value, long timestamp) {
        lastId = id;
        int index = Arrays.binarySearch(recordedIds, id);
        if (index < 0) {
            index = -index - 1;
            recordedIds = insert(recordedIds, index, id);
            recordedValues = insert(recordedValues, index, value);
            long[] times = new long[recordedTimes.length + 1];
            System.arraycopy(recordedTimes, 0, times, 0, index);
            System.arraycopy(recordedTimes, index, times, index + 1, recordedTimes.length - index);
            times[index] = timestamp;
            recordedTimes = times;
        } else {
            recordedValues[index] = value;
            recordedTimes[index] = timestamp;
        }
    }

    private static int[] insert(int[] array, int index, int value) {
        int[] result = new int[array.length + 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index, result, index + 1, array.length - index);
        result[index] = value;
        return result;
    }

    /** The ids to watch; sorted here so the sampler's binary search works. */
    public final synchronized void setWatchedIds(int[] ids) {
        int[] sorted = ids == null ? new int[0] : ids.clone();
        Arrays.sort(sorted);
        watchedIds = sorted;
        snapshotDue = true;
        if (sorted.length == 0) {
            cancelTask();
            pendingCount = 0;
        }
    }

    /** Sends the last recorded sample on its own (used while watchActive). */
    public final synchronized void flushWatched() {
        int index = Arrays.binarySearch(recordedIds, lastId);
        if (closed || index < 0) {
            return;
        }
        send(new int[]{recordedIds[index]}, new int[]{recordedValues[index]}, new long[]{recordedTimes[index]});
    }

    /** Sends the queued samples as one batch and empties the queue. */
    public final synchronized void flushPending() {
        int count = pendingCount;
        pendingCount = 0;
        if (closed || count == 0) {
            return;
        }
        send(Arrays.copyOf(pendingIds, count), Arrays.copyOf(pendingValues, count), Arrays.copyOf(pendingTimes, count));
    }

    /** Schedules the next drain after the batch interval. */
    public final synchronized void schedule() {
        if (!closed) {
            task = scheduler.scheduleAfter(new DrainTask(this, 0), batchIntervalMs);
        }
    }

    /** Drops the queued and recorded samples and starts over with an empty batch. */
    public final synchronized void reset() {
        if (closed) {
            return;
        }
        cancelTask();
        pendingCount = 0;
        recordedIds = new int[0];
        recordedValues = new int[0];
        recordedTimes = new long[0];
        lastId = -1;
        schedule();
    }

    public final synchronized void close() {
        closed = true;
        cancelTask();
        pendingCount = 0;
    }

    private void cancelTask() {
        TaskScheduler.CancellableTask current = task;
        task = null;
        if (current != null) {
            current.cancel();
        }
    }

    private void send(int[] ids, int[] values, long[] times) {
        byte[] types = new byte[ids.length];
        Arrays.fill(types, (byte) 1);
        batchCounter++;
        sink.accept(new AgentSignalBatch(BATCH_ID, startNanos, batchCounter, snapshotDue, false, true, 0L, ids, types,
                values, new long[ids.length], times, new String[ids.length]));
        snapshotDue = false;
    }
}
