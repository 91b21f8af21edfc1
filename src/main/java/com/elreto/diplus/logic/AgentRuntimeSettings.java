/*
 * Immutable Parcelable bundle of agent runtime settings: strings, two millisecond times, counts
 * and boolean switches. The public constructor replaces every null string with "". writeToParcel
 * and the Parcel constructor must use the same field order, because the Parcel stream has no field
 * names and is read by position. Booleans travel as one byte each.
 */
package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

final public class AgentRuntimeSettings implements Parcelable {
    public final String label;
    public final long startTimeMs;
    public final long endTimeMs;
    public final int priority;
    public final boolean enabled;
    public final boolean autoStart;
    public final String hostName;
    public final String description;
    public final boolean secure;
    public final int retryCount;
    public final boolean verbose;
    public final boolean persistent;
    public final String serverUrl;
    public final String token;
    public final boolean notifyOnChange;
    public final boolean cacheEnabled;
    public final boolean recording;
    public final boolean relayEnabled;
    public final boolean loopPlayback;
    public final String region;
    public final String language;

    /**
     * Each null String argument is stored as "", so objects built here never hold null strings.
     * The long and int values are stored as given, with no range checks, so endTimeMs may be
     * smaller than startTimeMs and retryCount may be negative.
     */
    public AgentRuntimeSettings(String label, long startTimeMs, long endTimeMs,
                                int priority, boolean enabled, boolean autoStart,
                                String hostName, String description, boolean secure, int retryCount,
                                boolean verbose, boolean persistent, String serverUrl, String token,
                                boolean notifyOnChange, boolean cacheEnabled, boolean recording,
                                boolean relayEnabled, boolean loopPlayback, String region, String language) {
        this.label = label != null ? label : "";
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.priority = priority;
        this.enabled = enabled;
        this.autoStart = autoStart;
        this.hostName = hostName != null ? hostName : "";
        this.description = description != null ? description : "";
        this.secure = secure;
        this.retryCount = retryCount;
        this.verbose = verbose;
        this.persistent = persistent;
        this.serverUrl = serverUrl != null ? serverUrl : "";
        this.token = token != null ? token : "";
        this.notifyOnChange = notifyOnChange;
        this.cacheEnabled = cacheEnabled;
        this.recording = recording;
        this.relayEnabled = relayEnabled;
        this.loopPlayback = loopPlayback;
        this.region = region != null ? region : "";
        this.language = language != null ? language : "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering, adding or removing
     * a field in only one of the two methods shifts every later read to the wrong position and
     * produces garbage values.
     */
    public AgentRuntimeSettings(Parcel in) {
        this.label = in.readString();
        this.startTimeMs = in.readLong();
        this.endTimeMs = in.readLong();
        this.priority = in.readInt();
        // Each boolean is one byte: 1 for true and 0 for false. Any nonzero byte reads as true.
        this.enabled = in.readByte() != 0;
        this.autoStart = in.readByte() != 0;
        this.hostName = in.readString();
        this.description = in.readString();
        this.secure = in.readByte() != 0;
        this.retryCount = in.readInt();
        this.verbose = in.readByte() != 0;
        this.persistent = in.readByte() != 0;
        this.serverUrl = in.readString();
        this.token = in.readString();
        this.notifyOnChange = in.readByte() != 0;
        this.cacheEnabled = in.readByte() != 0;
        this.recording = in.readByte() != 0;
        this.relayEnabled = in.readByte() != 0;
        this.loopPlayback = in.readByte() != 0;
        // region is the only string checked here, and a null read becomes "". The other strings
        // keep whatever readString returns.
        String regionValue = in.readString();
        this.region = regionValue != null ? regionValue : "";
        this.language = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields are file descriptors or other special Parcel
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used. The write order below is the wire layout that the Parcel
        // constructor reads back.
        dest.writeString(label);
        dest.writeLong(startTimeMs);
        dest.writeLong(endTimeMs);
        dest.writeInt(priority);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (autoStart ? 1 : 0));
        dest.writeString(hostName);
        dest.writeString(description);
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeByte((byte) (verbose ? 1 : 0));
        dest.writeByte((byte) (persistent ? 1 : 0));
        dest.writeString(serverUrl);
        dest.writeString(token);
        dest.writeByte((byte) (notifyOnChange ? 1 : 0));
        dest.writeByte((byte) (cacheEnabled ? 1 : 0));
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeByte((byte) (relayEnabled ? 1 : 0));
        dest.writeByte((byte) (loopPlayback ? 1 : 0));
        dest.writeString(region);
        dest.writeString(language);
    }

    /**
     * Lets Android rebuild instances from a Parcel. newArray only allocates an array filled with
     * nulls.
     */
    public static final Creator<AgentRuntimeSettings> CREATOR = new Creator<>() {
        @Override
        public AgentRuntimeSettings createFromParcel(Parcel in) {
            return new AgentRuntimeSettings(in);
        }

        @Override
        public AgentRuntimeSettings[] newArray(int size) {
            return new AgentRuntimeSettings[size];
        }
    };
}
