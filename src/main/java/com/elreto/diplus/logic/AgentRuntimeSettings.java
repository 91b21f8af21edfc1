/*
 * An immutable bundle of agent settings that Android can carry between components or processes as
 * a Parcelable. Callers build it with the field constructor, and writeToParcel flattens it into a
 * Parcel. CREATOR rebuilds it on the receiving side through the Parcel constructor. That
 * constructor reads values back in the same order writeToParcel writes them, so the two methods
 * must change together. Booleans travel as single bytes, and strings travel as Parcel strings,
 * which may be null.
 */
package com.elreto.diplus.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class is final and every field is public final, so a settings change means building a new
 * instance rather than mutating one.
 */
final public class AgentRuntimeSettings implements Parcelable {
    public final String agentId;
    public final long epoch;
    public final long revision;
    public final int logLevel;
    public final boolean logcatEnabled;
    public final boolean autoStart;
    public final String hostName;
    public final String description;
    public final boolean secure;
    public final int retryCount;
    public final boolean verbose;
    public final boolean persistent;
    public final String serverUrl;
    public final String token;
    /** The floating ball (FloatingWindowManager.sphereWindow) is shown: the EnableSphere setting. */
    public final boolean dockVisible;
    public final boolean fullResolution;
    public final boolean recording;
    public final boolean usbAutoConnect;
    public final boolean loopPlayback;
    public final String startupCommand;
    public final String instrumentConfig;

    /**
     * Null strings become empty so readers need no null checks; the Parcel constructor does this
     * only for startupCommand.
     */
    public AgentRuntimeSettings(String agentId, long epoch, long revision,
                                int logLevel, boolean logcatEnabled, boolean autoStart,
                                String hostName, String description, boolean secure, int retryCount,
                                boolean verbose, boolean persistent, String serverUrl, String token,
                                boolean dockVisible, boolean fullResolution, boolean recording,
                                boolean usbAutoConnect, boolean loopPlayback, String startupCommand, String instrumentConfig) {
        this.agentId = agentId != null ? agentId : "";
        this.epoch = epoch;
        this.revision = revision;
        this.logLevel = logLevel;
        this.logcatEnabled = logcatEnabled;
        this.autoStart = autoStart;
        this.hostName = hostName != null ? hostName : "";
        this.description = description != null ? description : "";
        this.secure = secure;
        this.retryCount = retryCount;
        this.verbose = verbose;
        this.persistent = persistent;
        this.serverUrl = serverUrl != null ? serverUrl : "";
        this.token = token != null ? token : "";
        this.dockVisible = dockVisible;
        this.fullResolution = fullResolution;
        this.recording = recording;
        this.usbAutoConnect = usbAutoConnect;
        this.loopPlayback = loopPlayback;
        this.startupCommand = startupCommand != null ? startupCommand : "";
        this.instrumentConfig = instrumentConfig != null ? instrumentConfig : "";
    }

    /**
     * Every read must match the position and type of the matching write in writeToParcel.
     * Inserting, removing or reordering a field on only one side makes every later value come from
     * the wrong bytes.
     */
    public AgentRuntimeSettings(Parcel in) {
        this.agentId = in.readString();
        this.epoch = in.readLong();
        this.revision = in.readLong();
        this.logLevel = in.readInt();
        // Booleans are decoded as any nonzero byte meaning true, matching the 1 or 0 that
        // writeToParcel stores.
        this.logcatEnabled = in.readByte() != 0;
        this.autoStart = in.readByte() != 0;
        this.hostName = in.readString();
        this.description = in.readString();
        this.secure = in.readByte() != 0;
        this.retryCount = in.readInt();
        this.verbose = in.readByte() != 0;
        this.persistent = in.readByte() != 0;
        this.serverUrl = in.readString();
        this.token = in.readString();
        this.dockVisible = in.readByte() != 0;
        this.fullResolution = in.readByte() != 0;
        this.recording = in.readByte() != 0;
        this.usbAutoConnect = in.readByte() != 0;
        this.loopPlayback = in.readByte() != 0;
        // Only startupCommand is defaulted to empty here; agentId, hostName, description, serverUrl,
        // token and instrumentConfig come back null if null was written.
        String startupCommandValue = in.readString();
        this.startupCommand = startupCommandValue != null ? startupCommandValue : "";
        // instrumentConfig is the last value read, and there is no check for remaining data. A
        // Parcel written without it cannot be told apart by this code.
        this.instrumentConfig = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire layout that the Parcel constructor depends on: agentId
        // first, instrumentConfig last.
        dest.writeString(agentId);
        dest.writeLong(epoch);
        dest.writeLong(revision);
        dest.writeInt(logLevel);
        // A boolean is stored as one byte, so a logcatEnabled of true writes 1 and false writes 0.
        dest.writeByte((byte) (logcatEnabled ? 1 : 0));
        dest.writeByte((byte) (autoStart ? 1 : 0));
        dest.writeString(hostName);
        dest.writeString(description);
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeByte((byte) (verbose ? 1 : 0));
        dest.writeByte((byte) (persistent ? 1 : 0));
        dest.writeString(serverUrl);
        dest.writeString(token);
        dest.writeByte((byte) (dockVisible ? 1 : 0));
        dest.writeByte((byte) (fullResolution ? 1 : 0));
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeByte((byte) (usbAutoConnect ? 1 : 0));
        dest.writeByte((byte) (loopPlayback ? 1 : 0));
        dest.writeString(startupCommand);
        dest.writeString(instrumentConfig);
    }

    /**
     * Android looks up this public static field, named exactly CREATOR, to rebuild instances from
     * a Parcel. Renaming it or making it non-static stops unparcelling.
     */
    public static final Creator<AgentRuntimeSettings> CREATOR = new Creator<>() {
        @Override
        public AgentRuntimeSettings createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so no defaults are filled in beyond what that
            // constructor does.
            return new AgentRuntimeSettings(in);
        }

        @Override
        public AgentRuntimeSettings[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them afterwards.
            return new AgentRuntimeSettings[size];
        }
    };
}
