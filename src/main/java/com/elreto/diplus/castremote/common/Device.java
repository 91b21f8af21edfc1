package com.elreto.diplus.castremote.common;

/**
 * One cast target as the cast devices list keeps it and as it travels as JSON between the
 * settings screens and the main service. type 1 is a device reached over the network at address;
 * other types are found by the cast service itself.
 */
public final class Device {
    public String uuid;
    public String name;
    public String address;
    public int type;
    /** Package started on the target once the cast is up, or null. */
    public String startApp;
    public boolean isAudio;
    /** Audio stream routed to the target; 0 routes none. */
    public int audioStreamType;
    public boolean changeToFullOnConnect;
    public boolean lightOffOnConnect;
    public boolean smallToMiniOnRunning;
    public boolean reconnectOnClose;
    public boolean quickstart;

    public Device(String uuid, int type) {
        this.uuid = uuid;
        this.type = type;
    }
}
