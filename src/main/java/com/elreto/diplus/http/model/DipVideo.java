package com.elreto.diplus.http.model;

/**
 * One recording as /api/videoFiles lists it (Gson model): its key, the key of its playable video
 * when that differs, where it is stored, its time span and its detector counts.
 */
public class DipVideo {
    public String key;
    public String videoKey;
    /** 0 internal, 1 SD card, 2 USB. */
    public int storage;
    public long startTime;
    public long endTime;
    public int person;
    public int car;
    public int motionG;
    public int motionGyro;
}
