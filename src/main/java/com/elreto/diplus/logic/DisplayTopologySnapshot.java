/*
 * Immutable-by-reference snapshot of a named, versioned topology held as two int arrays of node
 * and link ids. The public constructor replaces a null name with "" and copies both arrays,
 * turning null into an empty array. The Parcel path likewise guarantees non-null arrays. EMPTY
 * provides a shared blank instance.
 */
package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

final public class DisplayTopologySnapshot implements Parcelable {
    public final String name;
    public final long version;
    public final int[] nodeIds;
    public final int[] linkIds;

    public DisplayTopologySnapshot(String name, long version, int[] nodeIds, int[] linkIds) {
        this.name = name != null ? name : "";
        this.version = version;
        // The copy keeps later changes to the caller's array from reaching this snapshot. null
        // becomes a zero-length array.
        this.nodeIds = nodeIds != null ? Arrays.copyOf(nodeIds, nodeIds.length) : new int[0];
        this.linkIds = linkIds != null ? Arrays.copyOf(linkIds, linkIds.length) : new int[0];
    }

    public DisplayTopologySnapshot(Parcel in) {
        // name is taken exactly as read, while the arrays below fall back to empty when the parcel
        // held null.
        this.name = in.readString();
        this.version = in.readLong();
        int[] parsedNodeIds = in.createIntArray();
        int[] parsedLinkIds = in.createIntArray();
        this.nodeIds = parsedNodeIds != null ? parsedNodeIds : new int[0];
        this.linkIds = parsedLinkIds != null ? parsedLinkIds : new int[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(version);
        dest.writeIntArray(nodeIds);
        dest.writeIntArray(linkIds);
    }

    public static final Creator<DisplayTopologySnapshot> CREATOR = new Creator<>() {
        @Override
        public DisplayTopologySnapshot createFromParcel(Parcel in) {
            return new DisplayTopologySnapshot(in);
        }

        @Override
        public DisplayTopologySnapshot[] newArray(int size) {
            return new DisplayTopologySnapshot[size];
        }
    };

    /**
     * Shared instance with an empty name, version 0, and no nodes or links.
     */
    public static final DisplayTopologySnapshot EMPTY =
            new DisplayTopologySnapshot("", 0L, new int[0], new int[0]);
}
