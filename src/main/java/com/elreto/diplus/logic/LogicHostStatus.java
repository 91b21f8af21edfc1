package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable status report; flags and detail are optional at the end of the Parcel.
 */
final public class LogicHostStatus implements Parcelable {
    public final int code;
    public final String message;
    public final long timestamp;
    public final int level;
    public final int state;
    public final int retries;
    public final long uptime;
    public final String versionName;
    public final int flags;
    public final String detail;
    /** Process id of the logic host, 0 while unknown. */
    public final int hostPid;
    /** The uid the logic host runs under: 2000 (shell) or 0 (root) for an enhanced host, else an app uid; -1 while unknown. */
    public final int hostType;

    /**
     * Timestamp, uptime and flags default to 0 and detail to empty. The callers (the host
     * coordinator's steps) hand the host's phase first; the status page reads it as state.
     */
    public LogicHostStatus(int code, String message, int level, int state, int retries, String versionName) {
        this(code, message, 0L, level, code, retries, 0L, versionName, 0, "");
    }

    public LogicHostStatus(int code, String message, long timestamp, int level, int state, int retries,
                           long uptime, String versionName, int flags, String detail) {
        this(code, message, timestamp, level, state, retries, uptime, versionName, flags, detail, 0, -1);
    }

    public LogicHostStatus(int code, String message, long timestamp, int level, int state, int retries,
                           long uptime, String versionName, int flags, String detail, int hostPid, int hostType) {
        this.code = code;
        this.message = message != null ? message : "";
        this.timestamp = timestamp;
        this.level = level;
        this.state = state;
        this.retries = retries;
        this.uptime = uptime;
        this.versionName = versionName != null ? versionName : "";
        this.flags = flags;
        this.detail = detail != null ? detail : "";
        this.hostPid = hostPid;
        this.hostType = hostType;
    }

    public LogicHostStatus(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.timestamp = in.readLong();
        this.level = in.readInt();
        this.state = in.readInt();
        this.retries = in.readInt();
        this.uptime = in.readLong();
        this.versionName = in.readString();
        // If the Parcel ends after versionName, flags falls back to 0 and detail to empty. This
        // only works while these two fields remain last in the layout.
        this.flags = in.dataAvail() > 0 ? in.readInt() : 0;
        String parsedDetail = in.dataAvail() > 0 ? in.readString() : "";
        this.detail = parsedDetail != null ? parsedDetail : "";
        // hostPid and hostType follow detail, falling back to unknown (0 and -1) for a shorter Parcel.
        this.hostPid = in.dataAvail() > 0 ? in.readInt() : 0;
        this.hostType = in.dataAvail() > 0 ? in.readInt() : -1;
    }

    /**
     * Both 0 and 2000 count as success.
     */
    public static boolean isSuccessCode(int code) {
        return code == 0 || code == 2000;
    }

    /**
     * The host coordinator's phase codes: 0 stopped or failed, 1 starting, 2 connected, 3 config
     * error. Running is starting or connected.
     */
    public static boolean isRunning(int code) {
        return code == 1 || code == 2;
    }

    /** A host running as the shell user (2000) or root (0) is the enhanced host. */
    public static boolean isEnhancedHost(int hostType) {
        return hostType == 2000 || hostType == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeLong(timestamp);
        dest.writeInt(level);
        dest.writeInt(state);
        dest.writeInt(retries);
        dest.writeLong(uptime);
        dest.writeString(versionName);
        // Uses this.flags because the parameter named flags shadows the field.
        dest.writeInt(this.flags);
        dest.writeString(detail);
        dest.writeInt(hostPid);
        dest.writeInt(hostType);
    }

    public static final Creator<LogicHostStatus> CREATOR = new Creator<>() {
        @Override
        public LogicHostStatus createFromParcel(Parcel in) {
            return new LogicHostStatus(in);
        }

        @Override
        public LogicHostStatus[] newArray(int size) {
            return new LogicHostStatus[size];
        }
    };
}
