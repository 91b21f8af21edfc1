package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request of the logic host's agent to the main service (show a camera, a web page or a
 * window on a display, speak, switch the instrument mode ...). The host builds it from an
 * AgentRequest; several fields are read under more than one name by the handlers of the different
 * action types.
 */
public final class AgentAction implements Parcelable {
    /** Callback token: 0 when nobody waits for the result. */
    public final long id;
    /** Which handler takes it: 1 voice, 6 display, 9 system, 5 accessibility (AgentRequest.type). */
    public final int category;
    /** The action within its category (AgentRequest.arg1). */
    public final int type;
    /** The first argument (AgentRequest.arg2); a cast session action's type. */
    public final int value;
    public final int actionType;
    public final int value2;
    /** A time, a size or another long argument. */
    public final long extra;
    /** The display the action targets (1.0 = the instrument). */
    public final double displayMode;
    /** The second number: the window's alpha, or the radius of a camera/map view. */
    public final double alpha;
    public final double radius;
    public final String text;
    /** The device a session action is for. */
    public final String deviceKey;
    /** An encoded argument (ParcelCodec) such as a window rectangle. */
    public final String payload;
    public final int[] points;
    public final int[] params;

    public AgentAction(long id, int category, int type, int value, int value2, long extra, double displayMode,
            double alpha, String text, String payload, int[] points) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.value = value;
        this.actionType = value;
        this.value2 = value2;
        this.extra = extra;
        this.displayMode = displayMode;
        this.alpha = alpha;
        this.radius = alpha;
        this.text = text;
        this.deviceKey = text;
        this.payload = payload;
        this.points = points;
        this.params = points;
    }

    public AgentAction(Parcel in) {
        this(in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.readDouble(),
                in.readDouble(), in.readString(), in.readString(), in.createIntArray());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(category);
        dest.writeInt(type);
        dest.writeInt(value);
        dest.writeInt(value2);
        dest.writeLong(extra);
        dest.writeDouble(displayMode);
        dest.writeDouble(alpha);
        dest.writeString(text);
        dest.writeString(payload);
        dest.writeIntArray(points);
    }

    public static final Creator<AgentAction> CREATOR = new Creator<AgentAction>() {
        @Override
        public AgentAction createFromParcel(Parcel in) {
            return new AgentAction(in);
        }

        @Override
        public AgentAction[] newArray(int size) {
            return new AgentAction[size];
        }
    };
}
