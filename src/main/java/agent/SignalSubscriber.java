/*
 * Turns a channel subscription into two id sets: watched ids for a local buffer, and a sorted,
 * de-duplicated set of signal ids. It then pushes an initial snapshot of those signals to a remote
 * data service. applySubscription splits the requested channels and stores activeIds. It calls
 * buildBatch, which reads each id from the signal source and packs it by type into parallel
 * arrays, and then sendBatch, which fetches the service and turns a missing service or remote
 * failure into IllegalStateException. Every batch carries startNanos and the incremented
 * batchCounter, and close is deferred by posting to the handler.
 */
package agent;

import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;

import app.audio.CallbackDispatcher;
import app.support.LazySupplier;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.logic.AgentSubscription;
import looper.HandlerExecutor;
import signal.Optional;
import signal.SignalBuffer;
import signal.SignalSource;
import app.util.DeviceFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

public final class SignalSubscriber implements AutoCloseable {
    public final SignalBuffer collector;
    public final Handler handler;
    public final Supplier<DiplusDataService> serviceSupplier;
    public final SignalSource signalSource;
    public boolean closed;
    public int[] activeIds = new int[0];
    public long subscriptionId;
    /**
     * Fixed at construction and sent unchanged with every batch built by this instance.
     */
    public final long startNanos = SystemClock.elapsedRealtimeNanos();
    public long batchCounter;
    public boolean subscribed;

    public SignalSubscriber(Handler handler, LazySupplier serviceSupplier, DataSourceAdapter signalSource) {
        this.handler = handler;
        this.serviceSupplier = serviceSupplier;
        this.signalSource = signalSource;
        // The buffer runs its work on the handler's thread through HandlerExecutor.
        this.collector = new SignalBuffer(new HandlerExecutor(handler), new CallbackDispatcher(this, 12));
    }

    /**
     * Every array is indexed in step with ids, and every entry gets the same timestamp, even
     * entries with no value.
     */
    public final AgentSignalBatch buildBatch(int[] ids, boolean firstBatch) {
        byte[] valueTypes = new byte[ids.length];
        int[] intValues = new int[ids.length];
        long[] longValues = new long[ids.length];
        long[] timestamps = new long[ids.length];
        String[] stringValues = new String[ids.length];
        long now = SystemClock.elapsedRealtimeNanos();
        // Type codes: 1 int, 2 long, 3 double bits, 4 boolean, 5 string; missing values keep code 0.
        for (int index = 0; index < ids.length; index++) {
            timestamps[index] = now;
            Optional sample = signalSource.valueAt(ids[index]);
            // An absent or null sample leaves type 0 and zero or null slots, so the id is still
            // sent without a value.
            if (sample == null || !sample.present) {
                continue;
            }
            Object value = sample.value;
            if (value instanceof Boolean) {
                Boolean boolValue = (Boolean) value;
                valueTypes[index] = 4;
                intValues[index] = boolValue.booleanValue() ? 1 : 0;
            } else if ((value instanceof Byte) || (value instanceof Short) || (value instanceof Integer)) {
                valueTypes[index] = 1;
                intValues[index] = ((Number) value).intValue();
            } else if (value instanceof Long) {
                Long longValue = (Long) value;
                valueTypes[index] = 2;
                longValues[index] = longValue.longValue();
            } else if ((value instanceof Float) || (value instanceof Double)) {
                valueTypes[index] = 3;
                // A Float widens to double before taking raw bits, so 1.5f is stored as
                // 0x3FF8000000000000L.
                longValues[index] = Double.doubleToRawLongBits(((Number) value).doubleValue());
            } else {
                // Any other object, including a Character, travels only as its String.valueOf
                // text.
                valueTypes[index] = 5;
                stringValues[index] = String.valueOf(value);
            }
        }
        // Incremented before use, so the first batch carries counter 1.
        this.batchCounter++;
        // The ids are copied so that later changes to the passed array do not alter the batch.
        return new AgentSignalBatch(1, this.startNanos, this.batchCounter, firstBatch, false, true, 0L, Arrays.copyOf(ids, ids.length), valueTypes, intValues, longValues, timestamps, stringValues);
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException.
     */
    public static int[] toIntArray(ArrayList<Integer> values) {
        int[] result = new int[values.size()];
        for (int index = 0; index < values.size(); index++) {
            result[index] = values.get(index).intValue();
        }
        return result;
    }

    public final void applySubscription(AgentSubscription subscription) {
        // A closed subscriber ignores updates, and a null subscription clears both id sets and the
        // subscribed flag.
        if (this.closed) {
            return;
        }
        if (subscription == null) {
            this.activeIds = new int[0];
            this.subscribed = false;
            this.collector.setWatchedIds(new int[0]);
            return;
        }
        // Stored even when no supported signals result from the subscription.
        this.subscriptionId = subscription.subscriptionId;
        // Channels 1010 and 1011 go to the local collector; other supported channels are pushed as batches.
        ArrayList<Integer> watchDataIds = new ArrayList<>(2);
        ArrayList<Integer> signalIds = new ArrayList<>();
        int[] selectedIds = subscription.channelIds;
        if (selectedIds != null) {
            for (int channelId : selectedIds) {
                if (channelId == 1010 || channelId == 1011) {
                    watchDataIds.add(Integer.valueOf(channelId));
                } else if (DeviceFeatures.isSignalSupported(channelId) && !(channelId == 1010 || channelId == 1011)) {
                    signalIds.add(Integer.valueOf(channelId));
                }
            }
        }
        int[] sorted = toIntArray(signalIds);
        Arrays.sort(sorted);
        // Remove duplicates from the sorted ids.
        if (sorted.length >= 2) {
            // Compacts in place; for [3, 3, 5, 7, 7], writeIndex ends at 3 and the result is [3,
            // 5, 7].
            int writeIndex = 1;
            for (int readIndex = 1; readIndex < sorted.length; readIndex++) {
                if (sorted[readIndex] != sorted[writeIndex - 1]) {
                    sorted[writeIndex] = sorted[readIndex];
                    writeIndex++;
                }
            }
            sorted = Arrays.copyOf(sorted, writeIndex);
        }
        this.activeIds = sorted;
        // Watched ids are passed in request order and are not sorted or de-duplicated.
        this.collector.setWatchedIds(toIntArray(watchDataIds));
        if (this.activeIds.length > 0) {
            AgentSignalBatch batch = buildBatch(this.activeIds, true);
            boolean success;
            try {
                // Any failure from sendBatch is swallowed, which leaves activeIds set but
                // subscribed false.
                sendBatch(batch);
                success = true;
            } catch (Throwable th) {
                success = false;
            }
            // subscribed ends up true only when the initial send succeeded.
            this.subscribed = success;
            return;
        }
        this.subscribed = false;
    }

    @Override
    public final void close() {
        // Closing happens later on the handler thread, and closed is not set here.
        this.handler.post(new SignalRunnable(this, 1));
    }

    public final void sendBatch(AgentSignalBatch batch) {
        // The service is fetched again on every send rather than cached in this class.
        DiplusDataService service = this.serviceSupplier.get();
        if (service == null) {
            throw new IllegalStateException("P2000 数据接收端不可用");
        }
        try {
            service.pushSignals(batch);
        } catch (RemoteException throwable) {
            throw new IllegalStateException("P2000 数据接收端已断开", throwable);
        }
    }
}
