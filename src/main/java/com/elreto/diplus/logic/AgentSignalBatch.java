/*
 * Immutable Parcelable batch with a header of id, time range, state flags and creation time. The
 * header is followed by parallel per-channel arrays. Nothing is validated on construction.
 * isConsistent checks afterwards whether the arrays agree in length with indices.
 */
package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

final public class AgentSignalBatch implements Parcelable {
    public final int batchId;
    public final long startTime;
    public final long endTime;
    public final boolean complete;
    public final boolean compressed;
    public final boolean ordered;
    public final long createdAt;
    public final int[] indices;
    public final byte[] payload;
    public final int[] sizes;
    public final long[] timestamps;
    public final long[] offsets;
    public final String[] names;

    /**
     * The array arguments are kept as the same references with no copying, so later changes by the
     * caller show through this object. No lengths or null checks are applied here.
     */
    public AgentSignalBatch(int batchId, long startTime, long endTime,
                            boolean complete, boolean compressed, boolean ordered, long createdAt,
                            int[] indices, byte[] payload, int[] sizes, long[] timestamps,
                            long[] offsets, String[] names) {
        this.batchId = batchId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.complete = complete;
        this.compressed = compressed;
        this.ordered = ordered;
        this.createdAt = createdAt;
        this.indices = indices;
        this.payload = payload;
        this.sizes = sizes;
        this.timestamps = timestamps;
        this.offsets = offsets;
        this.names = names;
    }

    public AgentSignalBatch(Parcel in) {
        this.batchId = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // Each boolean is written as an int, 1 or 0, rather than a byte, and this reader must
        // match that encoding.
        this.complete = in.readInt() != 0;
        this.compressed = in.readInt() != 0;
        this.ordered = in.readInt() != 0;
        this.createdAt = in.readLong();
        // Each create*Array call returns null when a null array was written, so after unparcelling
        // any array field may be null.
        this.indices = in.createIntArray();
        this.payload = in.createByteArray();
        this.sizes = in.createIntArray();
        this.timestamps = in.createLongArray();
        this.offsets = in.createLongArray();
        this.names = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(complete ? 1 : 0);
        dest.writeInt(compressed ? 1 : 0);
        dest.writeInt(ordered ? 1 : 0);
        dest.writeLong(createdAt);
        dest.writeIntArray(indices);
        dest.writeByteArray(payload);
        dest.writeIntArray(sizes);
        dest.writeLongArray(timestamps);
        dest.writeLongArray(offsets);
        dest.writeStringArray(names);
    }

    public static final Creator<AgentSignalBatch> CREATOR = new Creator<>() {
        @Override
        public AgentSignalBatch createFromParcel(Parcel in) {
            return new AgentSignalBatch(in);
        }

        @Override
        public AgentSignalBatch[] newArray(int size) {
            return new AgentSignalBatch[size];
        }
    };

    /**
     * Takes the length of indices as the channel count, or 0 when indices is null. payload must be
     * present and hold exactly one byte per channel. sizes, timestamps, offsets and names may each
     * be null, but any that are present must match the count. Example: 3 indices, a 3-byte payload
     * and null names give true, while sizes of length 2 give false. With indices null, an empty
     * payload passes and a null payload fails.
     */
    public boolean isConsistent() {
        int channels = indices == null ? 0 : indices.length;
        if (payload == null || payload.length != channels) {
            return false;
        }
        if (sizes != null && sizes.length != channels) {
            return false;
        }
        if (timestamps != null && timestamps.length != channels) {
            return false;
        }
        if (offsets != null && offsets.length != channels) {
            return false;
        }
        return names == null || names.length == channels;
    }
}
