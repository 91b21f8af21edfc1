/*
 * Holds GPS samples in a list presized for 64, next to fixed 60-second age and 64 KiB byte limits.
 */
package com.elreto.logic.telemetry.gps;

import app.trackdb.GpsPoint;

import java.util.ArrayList;

public final class GpsBuffer {
    public final long maxAgeMs = 60000L;
    public final int maxBytes = 65536;
    public final ArrayList<GpsPoint> samples = new ArrayList<>(64);
}
