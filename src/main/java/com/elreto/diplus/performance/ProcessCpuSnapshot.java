/*
 * Parcelable record of one per-process CPU sample. Parallel arrays are indexed by process, and a
 * timestamp, an overall usage figure and a validity flag sit beside them. writeToParcel and the
 * Parcel constructor move the fields in the same fixed order. The Parcel constructor replaces any
 * null array with an empty one, and sampleCount gives the index bound that is valid in every array
 * at once.
 */
package com.elreto.diplus.performance;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProcessCpuSnapshot implements Parcelable {
    public static final Parcelable.Creator<ProcessCpuSnapshot> CREATOR = new Parcelable.Creator<ProcessCpuSnapshot>() {
        @Override public ProcessCpuSnapshot createFromParcel(Parcel in) {
            return new ProcessCpuSnapshot(in);
        }

        @Override public ProcessCpuSnapshot[] newArray(int size) {
            return new ProcessCpuSnapshot[size];
        }
    };

    public final long timestamp;
    public final float cpuUsage;
    public final boolean valid;
    /**
     * The arrays are parallel: index i in each describes the same process. Nothing forces their
     * lengths to match, so bound loops with sampleCount().
     */
    public final int[] pids;
    public final long[] cpuTimes;
    public final String[] names;
    public final String[] cmdlines;
    public final String[] labels;
    public final float[] loads;
    public final int[] priorities;

    /**
     * Stores the given arrays as they are, with no null check. Each array must be non-null, or
     * sampleCount() throws NullPointerException.
     */
    public ProcessCpuSnapshot(long timestamp, float cpuUsage, boolean valid, int[] pids, long[] cpuTimes,
                              String[] names, String[] cmdlines, String[] labels, float[] loads, int[] priorities) {
        this.timestamp = timestamp;
        this.cpuUsage = cpuUsage;
        this.valid = valid;
        this.pids = pids;
        this.cpuTimes = cpuTimes;
        this.names = names;
        this.cmdlines = cmdlines;
        this.labels = labels;
        this.loads = loads;
        this.priorities = priorities;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Reordering either method shifts every
     * later field. An array the sender wrote as null comes back as null and becomes an empty array
     * here.
     */
    public ProcessCpuSnapshot(Parcel in) {
        timestamp = in.readLong();
        cpuUsage = in.readFloat();
        // The boolean travels as an int: 1 means true, and any other value means false.
        valid = in.readInt() == 1;
        int[] readPids = in.createIntArray();
        pids = readPids == null ? new int[0] : readPids;
        long[] readCpuTimes = in.createLongArray();
        cpuTimes = readCpuTimes == null ? new long[0] : readCpuTimes;
        String[] readNames = in.createStringArray();
        names = readNames == null ? new String[0] : readNames;
        String[] readCmdlines = in.createStringArray();
        cmdlines = readCmdlines == null ? new String[0] : readCmdlines;
        String[] readLabels = in.createStringArray();
        labels = readLabels == null ? new String[0] : readLabels;
        float[] readLoads = in.createFloatArray();
        loads = readLoads == null ? new float[0] : readLoads;
        int[] readPriorities = in.createIntArray();
        priorities = readPriorities == null ? new int[0] : readPriorities;
    }

    /**
     * Placeholder with cpuUsage -1, valid false and all arrays empty, so sampleCount() returns 0.
     */
    public static ProcessCpuSnapshot empty() {
        return new ProcessCpuSnapshot(
                0L, -1f, false,
                new int[0], new long[0], new String[0], new String[0],
                new String[0], new float[0], new int[0]
        );
    }

    /**
     * Smallest of the seven array lengths, so every index below it exists in each array. For
     * example, 5 pids with only 4 names gives 4.
     */
    public int sampleCount() {
        return Math.min(
                Math.min(pids.length, cpuTimes.length),
                Math.min(
                        Math.min(names.length, cmdlines.length),
                        Math.min(labels.length, Math.min(loads.length, priorities.length))
                )
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeFloat(cpuUsage);
        dest.writeInt(valid ? 1 : 0);
        dest.writeIntArray(pids);
        dest.writeLongArray(cpuTimes);
        dest.writeStringArray(names);
        dest.writeStringArray(cmdlines);
        dest.writeStringArray(labels);
        dest.writeFloatArray(loads);
        dest.writeIntArray(priorities);
    }
}
