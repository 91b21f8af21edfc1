package com.elreto.diplus.safe;

import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.util.ArraySet;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;

import app.byd.DataRecorder;

/**
 * The vehicle-data debug log: one DataRecorder per device, each queuing a line per value change,
 * which LogWriter writes to byddatalog.txt while enabled is set.
 */
public final class BydLogger {
    /** Gives the device one source of the log records. */
    public interface LogSink {
        AbsBYDAutoDevice getDevice();
    }

    public final ArraySet<DataRecorder> recorders = new ArraySet<>();
    /** The same set as recorders. */
    public final ArraySet<DataRecorder> entries = recorders;
    public volatile boolean enabled;
    /** Feature id to the feature's name, as the dumps label each id. */
    public Hashtable<Integer, String> fieldMap;
    /** Feature name to its id. */
    public Hashtable<String, Integer> valueMap;
    /** Feature id to the group (nested class of the feature ids) it is named in. */
    public Hashtable<Integer, String> typeMap;
    public Hashtable<Integer, String> sourceId;
    public File logFile;
    public File logDir;
    public BlockingQueue<String> queue;

    /**
     * Fills the label tables from the SDK's feature id names; the log folder is logFile.
     */
    public final void loadFieldList() {
        if (logDir == null) logDir = logFile;
        if (fieldMap == null) fieldMap = new Hashtable<>();
        if (valueMap == null) valueMap = new Hashtable<>();
        if (typeMap == null) typeMap = new Hashtable<>();
        addFields(BYDAutoFeatureIds.class, "");
        for (Class<?> group : BYDAutoFeatureIds.class.getDeclaredClasses()) {
            addFields(group, group.getSimpleName());
        }
        sourceId = fieldMap;
    }

    private void addFields(Class<?> type, String group) {
        for (Field f : type.getDeclaredFields()) {
            if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
            try {
                int id = f.getInt(null);
                fieldMap.put(id, f.getName());
                valueMap.put(f.getName(), id);
                typeMap.put(id, group);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Starts recording one device: a DataRecorder named name is registered on the sink's device.
     * A device class missing on this car is skipped.
     */
    public final void addSource(String name, LogSink sink) {
        try {
            AbsBYDAutoDevice device = sink.getDevice();
            if (device == null) return;
            DataRecorder recorder = new DataRecorder(name, device, queue);
            device.registerListener(recorder);
            recorders.add(recorder);
        } catch (NoClassDefFoundError ignored) {
        }
    }
}
