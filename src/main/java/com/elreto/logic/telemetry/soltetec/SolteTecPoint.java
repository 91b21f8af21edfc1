package com.elreto.logic.telemetry.soltetec;

/**
 * Bit flags combine in flags; -1 in the numeric and state fields marks a value that was not read.
 */
public final class SolteTecPoint {

    public static final int GAP = 1;
    public static final int LOW_VOLTAGE = 1 << 1;
    public static final int START = 1 << 2;
    public static final int END = 1 << 3;

    public long wallMs;
    public long sequence;
    public int voltageMv = -1;
    public double soc = -1d;
    public double counterKwh = -1d;
    public boolean plugged;
    public int camera = -1;
    public int sentry = -1;
    public int recharge = -1;
    public int flags;
    public long rechargeTransitionWallMs;
}
