/*
 * Parcelable pair of a subscription id and an array of channel ids. The constructor takes the
 * array first, but the parcel carries the id first. The array reference is stored without copying
 * and may be null.
 */
package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

final public class AgentSubscription implements Parcelable {
    public final long subscriptionId;
    public final int[] channelIds;

    public AgentSubscription(int[] channelIds, long subscriptionId) {
        this.subscriptionId = subscriptionId;
        this.channelIds = channelIds;
    }

    /**
     * Must mirror writeToParcel: the long id, then the int array. createIntArray returns null if a
     * null array was written.
     */
    public AgentSubscription(Parcel in) {
        this.subscriptionId = in.readLong();
        this.channelIds = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(subscriptionId);
        dest.writeIntArray(channelIds);
    }

    public static final Creator<AgentSubscription> CREATOR = new Creator<>() {
        @Override
        public AgentSubscription createFromParcel(Parcel in) {
            return new AgentSubscription(in);
        }

        @Override
        public AgentSubscription[] newArray(int size) {
            return new AgentSubscription[size];
        }
    };
}
