package app.battery;

/**
 * One point of a charge curve: when it was taken, the state of charge in permille, the highest and
 * lowest cell voltages, the highest and lowest pack temperatures, the battery power, a flag word
 * saying which readings are real, and a spare temperature field.
 *
 * <p>Flag bits: 0x01 SOC, 0x02 cell voltage pair, 0x04 temperature pair, 0x08 power.
 */
public final class CurveSample {
    public static final long FLAG_SOC = 0x01L;
    public static final long FLAG_CELL_VOLTAGE = 0x02L;
    public static final long FLAG_TEMPERATURE = 0x04L;

    public final long wallMs;
    public final long elapsedMs;
    public final int socPermille;
    public final int highMv;
    public final int lowMv;
    public final int highDeciC;
    public final int lowDeciC;
    public final int powerW;
    public final long flagWord;
    public final int tempDeciC;

    public CurveSample(long wallMs, long elapsedMs, int socPermille, int highMv, int lowMv,
                       int highDeciC, int lowDeciC, int powerW, long flagWord, int tempDeciC) {
        this.wallMs = wallMs;
        this.elapsedMs = elapsedMs;
        this.socPermille = socPermille;
        this.highMv = highMv;
        this.lowMv = lowMv;
        this.highDeciC = highDeciC;
        this.lowDeciC = lowDeciC;
        this.powerW = powerW;
        this.flagWord = flagWord;
        this.tempDeciC = tempDeciC;
    }

    public boolean hasSoc() {
        return (flagWord & FLAG_SOC) != 0L;
    }

    public boolean hasCellVoltage() {
        return (flagWord & FLAG_CELL_VOLTAGE) != 0L;
    }

    public boolean hasTemperature() {
        return (flagWord & FLAG_TEMPERATURE) != 0L;
    }

    /** Spread between the highest and lowest cell, in millivolts. */
    public int cellVoltageSpread() {
        return highMv - lowMv;
    }

    public int deltaMv() {
        return cellVoltageSpread();
    }
}
