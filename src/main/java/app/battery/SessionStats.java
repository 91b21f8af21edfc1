/*
 * Mutable per-session summary whose constructor only checks and sets the session id; every other
 * field keeps Java's default of zero or false until assigned.
 */
package app.battery;

public final class SessionStats {
    public final long sessionId;
    public long firstWallMs;
    public long lastWallMs;
    public int sampleCount;
    public int minVoltageMv;
    public int maxVoltageMv;
    public int firstSocPermille;
    public int lastSocPermille;
    public long chargeStartMs;
    public long dischargeStartMs;
    public long idleStartMs;
    public int chargeStartSocPermille;
    public int dischargeStartSocPermille;
    public int idleStartSocPermille;
    public int chargeStartMv;
    public int dischargeStartMv;
    public int idleStartMv;
    public int idleSampleCount;
    public int minTempDeciC;
    public int maxTempDeciC;
    public long peakPowerTimeMs;
    public int peakPowerW;
    public int avgPowerW;
    public boolean charging;

    public SessionStats(long sessionId) {
        // The id must be positive, the same rule SampleCodec applies when encoding and decoding
        // records.
        if (sessionId <= 0) {
            throw new IllegalArgumentException("sessionId <= 0");
        }
        this.sessionId = sessionId;
    }

}
