/*
 * Records values from a vehicle device listener: each incoming event is formatted as text, folded
 * into running statistics for its event type, and optionally pushed as a timestamped line onto a
 * shared queue. onDataChanged and onDataEventChanged feed two separate maps keyed by event type.
 * Each map entry is a ValueStats holding last, min and max figures plus a five-slot ring buffer of
 * recent texts. dump later walks both maps and renders every type's statistics and history,
 * labelled from a table the caller supplies. The two maps and the queue are the state shared
 * between the callbacks and dump.
 */
package app.byd;

import android.hardware.IBYDAutoEvent;
import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;

public final class DataRecorder implements IBYDAutoListener {
    /**
     * Statistics for types delivered through onDataEventChanged; an entry is created the first
     * time a type arrives.
     */
    public final HashMap<Integer, ValueStats> dataEventStats;
    /**
     * Statistics for types delivered through onDataChanged, kept apart from dataEventStats so the
     * same type number can appear in both sections of dump.
     */
    public final HashMap<Integer, ValueStats> dataStats;
    public final String name;
    public final AbsBYDAutoDevice device;
    /**
     * May be null, in which case the callbacks only update statistics; if a bounded queue is full,
     * put blocks the calling thread.
     */
    public final BlockingQueue<String> queue;

    public static final class Sample {
        public final String text;
        public final long timestamp;

        public Sample(String text) {
            this.text = text;
            // Captured at construction, so the timestamp marks when the value was recorded here.
            timestamp = System.currentTimeMillis();
        }
    }

    public static final class RingBuffer {
        /**
         * Index of the next slot to overwrite, which is also the oldest sample once all five slots
         * are filled.
         */
        public int head;
        public final Sample[] samples;

        {
            head = 0;
            samples = new Sample[5];
        }
    }

    public static final class ValueStats {
        public int minInt;
        public int maxInt;
        public int lastInt;
        public double minDouble;
        public double maxDouble;
        public double lastDouble;
        public float minFloat;
        public float maxFloat;
        public final RingBuffer history;
        public float lastFloat;

        {
            history = new RingBuffer();
            // The last fields start as int 0, double 0 and this float, and the min and max fields
            // start at zero, so minimums never rise above 0 and maximums never fall below 0.
            lastFloat = -1E09F;
        }

        public final void record(BYDAutoEventValue value, String text) {
            // A value equal to the previous one in all three numeric fields and carrying no byte
            // buffer is dropped, so neither statistics nor history change; values with a buffer
            // are always recorded because buffer contents are not compared.
            if (value.doubleValue == lastDouble && value.intValue == lastInt && value.floatValue == lastFloat && value.bufferDataValue == null) {
                return;
            }
            lastDouble = value.doubleValue;
            if (value.doubleValue < minDouble) {
                minDouble = value.doubleValue;
            }
            if (value.doubleValue > maxDouble) {
                maxDouble = value.doubleValue;
            }
            lastFloat = value.floatValue;
            if (value.floatValue < minFloat) {
                minFloat = value.floatValue;
            }
            if (value.floatValue > maxFloat) {
                maxFloat = value.floatValue;
            }
            lastInt = value.intValue;
            if (value.intValue < minInt) {
                minInt = value.intValue;
            }
            if (value.intValue > maxInt) {
                maxInt = value.intValue;
            }
            // Overwrite the oldest slot of the ring buffer
            Sample value1 = new Sample(text);
            RingBuffer ringBuffer = this.history;
            int i = ringBuffer.head;
            ringBuffer.samples[i] = value1;
            // Wraps with modulo: after seven records head is 2, so slots 2, 3 and 4 hold the
            // oldest three surviving samples.
            ringBuffer.head = (i + 1) % ringBuffer.samples.length;
        }

        @Override
        @NonNull
        public final String toString() {
            // Each max figure is labelled "max:" in the output text.
            return "i:" + lastInt + " min:" + minInt + " max:" + maxInt + " d:" + lastDouble + " min:" + minDouble + " max:" + maxDouble + " f:" + lastFloat + " min:" + minFloat + " max:" + maxFloat;
        }

        public final String dumpHistory() {
            RingBuffer ringBuffer = this.history;
            // Oldest sample first
            Sample[] samples = new Sample[ringBuffer.samples.length];
            for (int i = 0; i < samples.length; i = i + 1) {
                // Reading starts at head, so with head 2 the order is slots 2, 3, 4, 0, 1; slots
                // never written stay null and are skipped below.
                samples[i] = ringBuffer.samples[(ringBuffer.head + i) % samples.length];
            }
            StringBuilder sb = new StringBuilder();
            for (int i3 = 0; i3 < samples.length; i3 = i3 + 1) {
                Sample sample = samples[i3];
                if (sample != null) {
                    sb.append("  " + sample.timestamp + " ");
                    // Each text already ends with a newline from formatValue, so entries come out
                    // one per line.
                    sb.append(sample.text);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Picks one representation, in this order: the byte buffer as two lowercase hex digits per
     * byte (bytes 0x0a and 0xff give "0aff"), else the float, else a nonzero double, else a
     * nonzero int, else 0. A field equal to -999999999 is passed over. The float is printed even
     * when it is zero, which the double and int branches do not allow. The result always ends with
     * a newline.
     */
    public static String formatValue(BYDAutoEventValue value) {
        StringBuilder sb = new StringBuilder();
        if (value.bufferDataValue != null) {
            byte[] bufferDataValue = value.bufferDataValue;
            int i = bufferDataValue.length;
            for (int i2 = 0; i2 < i; i2 = i2 + 1) {
                sb.append(String.format("%02x", Byte.valueOf(bufferDataValue[i2])));
            }
        } else if (value.floatValue != -999999999) {
            sb.append(value.floatValue);
        } else if (value.doubleValue != -999999999 && value.doubleValue != 0) {
            sb.append(value.doubleValue);
        } else if (value.intValue != -999999999 && value.intValue != 0) {
            sb.append(value.intValue);
        } else {
            sb.append(0);
        }
        sb.append("\n");
        return sb.toString();
    }

    public final String dump(Hashtable<Integer, String> labels) {
        StringBuilder sb = new StringBuilder();
        sb.append("DataEvent\n");
        // Keys are copied to an array first, so the loop walks a snapshot of the types present
        // when it starts.
        for (Object key : dataEventStats.keySet().toArray()) {
            ValueStats vs = dataEventStats.get(key);
            // Types without a label get an empty string, which leaves a trailing space after the
            // statistics.
            String label = labels.getOrDefault(key, "");
            sb.append(" key:" + key + " " + vs.toString() + " " + label + "\n" + vs.dumpHistory());
        }
        sb.append("Data \n");
        for (Object key : dataStats.keySet().toArray()) {
            ValueStats vs = dataStats.get(key);
            String label = labels.getOrDefault(key, "");
            sb.append(" key:" + key + " " + vs.toString() + " " + label + "\n" + vs.dumpHistory());
        }
        return "byddata " + name + "\n" + sb.toString();
    }

    /**
     * Fills a fresh event value from the event's buffer, int and double getters, then follows the
     * same record-and-queue path as onDataEventChanged, but into dataStats.
     */
    public final void onDataChanged(IBYDAutoEvent evt) {
        int type = evt.getEventType();
        ValueStats vs;
        if (dataStats.containsKey(type)) {
            vs = dataStats.get(type);
        } else {
            vs = new ValueStats();
            dataStats.put(type, vs);
        }
        BYDAutoEventValue value = new BYDAutoEventValue();
        value.bufferDataValue = evt.getBufferData();
        value.intValue = evt.getValue();
        value.doubleValue = evt.getDoubleValue();
        String message = formatValue(value);
        // Statistics are updated before the queue put, so they stay current even when the put is
        // interrupted.
        vs.record(value, message);
        String msg = AppUtils.logTimeFormat.format(Long.valueOf(System.currentTimeMillis())) + " " + type + ":" + message;
        if (queue != null) {
            try {
                // put waits for space in a bounded queue; an interrupt ends the wait and the line
                // is not queued.
                queue.put(msg);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public final void onDataEventChanged(int type, BYDAutoEventValue value) {
        ValueStats vs;
        if (dataEventStats.containsKey(type)) {
            vs = dataEventStats.get(type);
        } else {
            vs = new ValueStats();
            dataEventStats.put(type, vs);
        }
        String message = formatValue(value);
        vs.record(value, message);
        String msg = AppUtils.logTimeFormat.format(Long.valueOf(System.currentTimeMillis())) + " " + type + ":" + message;
        if (queue != null) {
            try {
                queue.put(msg);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Errors are ignored; statistics and queue are left unchanged.
     */
    public final void onError(int code, String message) {
    }

    /**
     * Both maps start empty, and name is used as the header line of dump.
     */
    public DataRecorder(String name, AbsBYDAutoDevice device, BlockingQueue<String> queue) {
        this.dataEventStats = new HashMap<>();
        this.dataStats = new HashMap<>();
        this.name = name;
        this.device = device;
        this.queue = queue;
    }
}
