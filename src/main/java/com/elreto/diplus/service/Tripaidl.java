/*
 * Carries one TripInfo, or none, across a Parcel: a presence flag is written first so that a
 * missing trip comes back as null.
 */
package com.elreto.diplus.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.elreto.diplus.db.bm.TripInfo;

/** The current trip as the data service sends it; an empty one carries no TripInfo. */
public final class Tripaidl implements Parcelable {
    public final TripInfo tripInfo;

    public Tripaidl(TripInfo tripInfo) {
        this.tripInfo = tripInfo;
    }

    public Tripaidl(Parcel in) {
        // Reads the flag that writeToParcel writes; only a nonzero flag means TripInfo fields
        // follow, so the read order must match the write order exactly.
        this.tripInfo = in.readInt() != 0 ? TripInfo.CREATOR.createFromParcel(in) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing trip is written as the single int 0; a present one as 1 followed by TripInfo's
        // own fields.
        if (tripInfo == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            tripInfo.writeToParcel(dest, flags);
        }
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances on the receiving side.
     */
    public static final Creator<Tripaidl> CREATOR = new Creator<Tripaidl>() {
        @Override
        public Tripaidl createFromParcel(Parcel in) {
            return new Tripaidl(in);
        }

        @Override
        public Tripaidl[] newArray(int size) {
            return new Tripaidl[size];
        }
    };
}
