package android.hardware.bydauto;

import android.content.Context;
import android.hardware.IBYDAutoEvent;
import android.hardware.IBYDAutoListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has.
 * Every device keeps its values in memory per (device type, feature id); one store is shared by all
 * devices, as the car is one. {@code set} stores a value and tells every listener registered on a
 * device of that type (for all its features, or for the feature ids it named); getters read what was
 * set, and a feature never set reads as {@link BYDAutoEventValue#NO_VALUE}.
 */
public abstract class AbsBYDAutoDevice {
    public static final int SUCCESS = 0;
    public static final int NO_VALUE = BYDAutoEventValue.NO_VALUE;

    private static final Map<Long, Object> VALUES = new ConcurrentHashMap<>();
    private static final List<Registration> LISTENERS = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final AbsBYDAutoDevice device;
        final IBYDAutoListener listener;
        final int[] featureIds;

        Registration(AbsBYDAutoDevice device, IBYDAutoListener listener, int[] featureIds) {
            this.device = device;
            this.listener = listener;
            this.featureIds = featureIds;
        }

        boolean wants(int deviceType, int featureId) {
            if (device.getDeviceTypeOfValues() != deviceType) return false;
            if (featureIds == null) return true;
            for (int id : featureIds) if (id == featureId) return true;
            return false;
        }
    }

    protected final Context mContext;
    private final int deviceType;

    protected AbsBYDAutoDevice(Context context) {
        this(context, 0);
    }

    protected AbsBYDAutoDevice(Context context, int deviceType) {
        this.mContext = context;
        this.deviceType = deviceType;
    }

    /** The device type this device reads and writes under. */
    public int getDevicetype() {
        return deviceType;
    }

    private int getDeviceTypeOfValues() {
        return deviceType != 0 ? deviceType : getDevicetype();
    }

    private static long key(int deviceType, int featureId) {
        return ((long) deviceType << 32) | (featureId & 0xffffffffL);
    }

    /** Forgets every value and listener (a new car). */
    public static void resetAll() {
        VALUES.clear();
        LISTENERS.clear();
    }

    protected int get(int deviceType, int featureId) {
        Object v = VALUES.get(key(deviceType, featureId));
        if (v instanceof Integer) return (Integer) v;
        if (v instanceof Double) return (int) (double) (Double) v;
        return NO_VALUE;
    }

    protected double getDouble(int deviceType, int featureId) {
        Object v = VALUES.get(key(deviceType, featureId));
        if (v instanceof Double) return (Double) v;
        if (v instanceof Integer) return (Integer) v;
        return NO_VALUE;
    }

    protected byte[] getBuffer(int deviceType, int featureId) {
        Object v = VALUES.get(key(deviceType, featureId));
        return v instanceof byte[] ? ((byte[]) v).clone() : null;
    }

    protected int[] get(int deviceType, int[] featureIds) {
        int[] out = new int[featureIds.length];
        for (int i = 0; i < featureIds.length; i++) out[i] = get(deviceType, featureIds[i]);
        return out;
    }

    /**
     * Reads the first of the feature ids under this device's type as an event value: the int, the
     * double or the buffer that was set, as the type asked for (Integer, Double or byte[]).
     */
    public BYDAutoEventValue get(int[] featureIds, Class<?> type) {
        int t = getDeviceTypeOfValues();
        BYDAutoEventValue v = new BYDAutoEventValue();
        if (type == Double.TYPE || type == Double.class) v.doubleValue = getDouble(t, featureIds[0]);
        else if (type == byte[].class) v.bufferDataValue = getBuffer(t, featureIds[0]);
        else v.intValue = get(t, featureIds[0]);
        return v;
    }

    /** Sets each feature id under this device's type to the value the event carries. */
    public int set(int[] featureIds, BYDAutoEventValue value) {
        int t = getDeviceTypeOfValues();
        for (int id : featureIds) {
            if (value.bufferDataValue != null) set(t, id, value.bufferDataValue);
            else if (value.doubleValue != NO_VALUE) set(t, id, value.doubleValue);
            else set(t, id, value.intValue);
        }
        return SUCCESS;
    }

    protected int set(int deviceType, int featureId, int value) {
        VALUES.put(key(deviceType, featureId), value);
        BYDAutoEventValue ev = new BYDAutoEventValue();
        ev.intValue = value;
        notifyListeners(deviceType, featureId, ev);
        return SUCCESS;
    }

    protected int set(int deviceType, int featureId, double value) {
        VALUES.put(key(deviceType, featureId), value);
        BYDAutoEventValue ev = new BYDAutoEventValue();
        ev.doubleValue = value;
        notifyListeners(deviceType, featureId, ev);
        return SUCCESS;
    }

    protected int set(int deviceType, int featureId, byte[] value) {
        VALUES.put(key(deviceType, featureId), value.clone());
        BYDAutoEventValue ev = new BYDAutoEventValue();
        ev.bufferDataValue = value.clone();
        notifyListeners(deviceType, featureId, ev);
        return SUCCESS;
    }

    protected int set(int deviceType, int[] featureIds, int[] values) {
        if (featureIds.length != values.length) return -1;
        for (int i = 0; i < featureIds.length; i++) set(deviceType, featureIds[i], values[i]);
        return SUCCESS;
    }

    private void notifyListeners(int deviceType, int featureId, BYDAutoEventValue ev) {
        for (Registration r : LISTENERS) {
            if (!r.wants(deviceType, featureId)) continue;
            r.listener.onDataEventChanged(featureId, ev);
            r.device.dispatchNamed(r.listener, featureId, ev);
            r.listener.onDataChanged(new IBYDAutoEvent(featureId,
                    ev.intValue, ev.doubleValue != NO_VALUE ? ev.doubleValue : 0, ev.bufferDataValue));
        }
    }

    /** A text value kept as its UTF-8 bytes; null when never set. */
    protected static String bytesToString(byte[] b) {
        return b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The values kept under featureId + 1 .. featureId + 8 (an indexed group). */
    protected double[] doubles(int featureId) {
        double[] out = new double[8];
        for (int i = 0; i < out.length; i++) out[i] = getDouble(getDeviceTypeOfValues(), featureId + 1 + i);
        return out;
    }

    /** Calls the listener's callback named for this feature, where the device names one. */
    protected void dispatchNamed(IBYDAutoListener listener, int featureId, BYDAutoEventValue value) {
    }

    public void registerListener(IBYDAutoListener listener) {
        LISTENERS.add(new Registration(this, listener, null));
    }

    public void registerListener(IBYDAutoListener listener, int[] featureIds) {
        LISTENERS.add(new Registration(this, listener, featureIds.clone()));
    }

    public void unregisterListener(IBYDAutoListener listener) {
        for (Registration r : LISTENERS) {
            if (r.listener == listener && r.device == this) LISTENERS.remove(r);
        }
    }
}
