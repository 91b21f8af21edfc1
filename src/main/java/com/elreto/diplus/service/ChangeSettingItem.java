/*
 * Parcelable carrying one setting change as a type, a key, flags and a string value. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them. The numeric
 * constructor stores its number as a decimal string under type 11 with zero flags.
 */
package com.elreto.diplus.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeSettingItem implements Parcelable {
    public final String value;
    public final int flags;
    public final int key;
    public final int type;
    public static final Creator<ChangeSettingItem> CREATOR = new Parcelable.Creator<ChangeSettingItem>() {
        public ChangeSettingItem createFromParcel(Parcel in) {
            return new ChangeSettingItem(in);
        }

        public ChangeSettingItem[] newArray(int size) {
            return new ChangeSettingItem[size];
        }
    };

    /**
     * `throw null` raises NullPointerException, so an item can never be built without its fields.
     */
    public ChangeSettingItem() {
        throw null;
    }

    public ChangeSettingItem(int type, int key, int flags, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.flags = flags;
    }

    /**
     * For example, (5, 2.5) gives type 11, key 5, flags 0 and value "2.5". String.valueOf(double)
     * turns 3 into "3.0".
     */
    public ChangeSettingItem(int key, double value) {
        this(11, key, 0, String.valueOf(value));
    }

    public ChangeSettingItem(Parcel in) {
        this.type = in.readInt();
        this.key = in.readInt();
        this.flags = in.readInt();
        this.value = in.readString();
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * The flags parameter holds the Parcelable write flags, not the item's flags field, which is
     * written separately.
     */
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.type);
        out.writeInt(this.key);
        out.writeInt(this.flags);
        out.writeString(this.value);
    }
}
