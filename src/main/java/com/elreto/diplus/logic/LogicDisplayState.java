package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the floating windows show of the car: speed (NaN when unknown), cabin temperature (-101
 * when unknown), the panorama edge, the gear, the window flags, and the sentry and recording modes
 * that the shortcut panel's buttons show (0 when off).
 */
public final class LogicDisplayState implements Parcelable {
    public final double speed;
    public final int cabinTemperature;
    public final int edge;
    public final int gear;
    public final int flags;
    public final int stallSentry;
    public final int cdrMode;

    public LogicDisplayState(double speed, int cabinTemperature, int edge, int gear, int flags) {
        this(speed, cabinTemperature, edge, gear, flags, 0, 0);
    }

    public LogicDisplayState(double speed, int cabinTemperature, int edge, int gear, int flags, int stallSentry,
            int cdrMode) {
        this.speed = speed;
        this.cabinTemperature = cabinTemperature;
        this.edge = edge;
        this.gear = gear;
        this.flags = flags;
        this.stallSentry = stallSentry;
        this.cdrMode = cdrMode;
    }

    public LogicDisplayState(Parcel in) {
        this(in.readDouble(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(speed);
        dest.writeInt(cabinTemperature);
        dest.writeInt(edge);
        dest.writeInt(gear);
        dest.writeInt(this.flags);
        dest.writeInt(stallSentry);
        dest.writeInt(cdrMode);
    }

    public static final Creator<LogicDisplayState> CREATOR = new Creator<LogicDisplayState>() {
        @Override
        public LogicDisplayState createFromParcel(Parcel in) {
            return new LogicDisplayState(in);
        }

        @Override
        public LogicDisplayState[] newArray(int size) {
            return new LogicDisplayState[size];
        }
    };
}
